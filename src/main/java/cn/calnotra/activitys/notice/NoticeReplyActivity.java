/*
 * Lets the user type a reply to one notice, whose id comes from the "noticeid" extra, and submit
 * it with the header's right button. Blank text is ignored. Otherwise a ReplyTask is started,
 * unless one is already running. The task reads the text again, sends it through
 * NoticeCom.replyNotice and, on code 200, sets the cached notice's reply flag and saves it to both
 * the database and the cache. The listener then shows a success toast and goes back, or shows the
 * server's "describe" text, or a generic failure message.
 */
package cn.calnotra.activitys.notice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.view.NewDataToast;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;

import org.json.JSONObject;

public class NoticeReplyActivity extends SimbaHeaderActivity
{
	public static final String NOTICEID = "noticeid";
	
	private EditText contentEdit;
	private GenericTask replyTask;
	
	private int noticeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticereply);
		
		initComponent();
		initEvent();
		
		// initData runs after the views are set up. noticeId is only read when a reply is
		// submitted, so this order does no harm. A missing extra gives id 0.
		initData();
	}
	
	protected void initData()
	{
		noticeId = getIntent().getIntExtra(NOTICEID, 0);
	}
	
	@Override
	protected void initComponent()
	{
		super.initComponent();
		
		contentEdit = (EditText) findViewById(R.id.noticereply_edit_content);
		
		mTitleText.setText(R.string.reply);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(R.string.submit);
	}
	
	@Override
	protected void initEvent()
	{
		super.initEvent();
	}
	
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
		
		String content = contentEdit.getText().toString();
		
		// An empty box sends nothing, so the user gets no feedback and stays on the screen.
		if(!TextUtil.isEmpty(content))
		{
			replyNotice();
		}
	}
	
	private void replyNotice()
	{
		// A new task is started only when none exists or the last one has finished, so rapid taps
		// send a single reply.
		if (replyTask == null || replyTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			replyTask = new ReplyTask();
			replyTask.setListener(mReplyTaskListener);              
			
			TaskParams param = new TaskParams();           
			replyTask.execute(param);
		}
	}
	
	public class ReplyTask extends GenericTask
	{
		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{
			try
			{
				// The text is read again inside the task rather than being passed in through
				// TaskParams.
				String replyContent = contentEdit.getText().toString();
				JSONObject json = NoticeCom.replyNotice(noticeId, replyContent);
				if(json!=null)
				{
					int code = JsonObjecthelper.getInt(json, "code");
					if(code == 200)
					{
						// The notice is updated only if it is in the cache. Saving it back to the
						// database and the cache lets the detail screen's onStart reload the
						// replied state.
						NoticeBean notice = NoticeCacheManager.getInstance().getNoticeById(noticeId);
						if(notice != null)
						{
							notice.isReply = 1;
							
							DaoFactory.getInstance().getNoticeDao().insert(notice);
							NoticeCacheManager.getInstance().put(notice);
						}
						
						return TaskResult.OK;
					}
					else
					{
						// Any non-200 code stores the server's "describe" text on the task for the
						// listener. A null response or an HttpException leaves the message unset.
						if(replyTask != null)
						{
							replyTask.message = JsonObjecthelper.getString(json, "describe");
						}
					}
				}
			}
			catch (HttpException e)
			{
			}
			return TaskResult.FAILED;
		}
	}
	
	public TaskListener mReplyTaskListener = new TaskAdapter()
	{

		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			if (TaskResult.OK == result)
			{
				NewDataToast.makeText(NoticeReplyActivity.this,
						getString(R.string.reply_success), false, 60,Gravity.CENTER).show();
				
				onBackPressed();
			}else
			{
				// The server message is preferred. The generic reply_fail text is used when there
				// is no message, for example after a network error.
				if(replyTask != null && !TextUtil.isEmpty(replyTask.message))
				{
					NewDataToast.makeText(NoticeReplyActivity.this,
							replyTask.message, false, 60,Gravity.CENTER).show();
				}else
				{
					NewDataToast.makeText(NoticeReplyActivity.this,
							getString(R.string.reply_fail), false, 60,Gravity.CENTER).show();
				}
			}

		}
	};
	
}
