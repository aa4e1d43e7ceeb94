package cn.calnotra.start;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import cn.calnotra.activitys.SplashActivity;
import cn.calnotra.host.AppHost;
import cn.calnotra.host.FileStore;
import cn.calnotra.host.HttpLists;
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImPeer;
import cn.calnotra.host.ImServer;
import cn.calnotra.host.ShadowPageWebView;
import cn.calnotra.host.SipPeer;

/**
 * The app's start under Robolectric, as the host starts it: the stand-in servers come up, the
 * launcher opens, and commands on standard input work the screen (type "help").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final String HELP = "commands: show | tap <id|text> | longtap <id|text> | type <id> <text> | back | menu"
			+ " | wait [ms] | peer chat <from> <to> <text> | peer friend <from> <to> <text> | peer group <from> <gid> <text>"
			+ " | peer newgroup <creator> <name>"
			+ " | peer drop <nbr> | peer kick <nbr> | peer password <nbr> <new> | peer minver <version> | peer answer <nbr> <requester> yes|no"
			+ " | peer presence <nbr> online|busy|away|offline [pc|ios|android] | peer up | peer down"
			+ " | peer dept <from> <depId> <text> | peer mydevice <nbr> <text> | peer inbox <nbr> | peer refuse on|off"
			+ " | peer newver <version> [notes]"
			+ " | peer notice <from> <to[,to]> <title> | peer unnotice <id>"
			+ " | peer svcmsg <from> <type> <title> | peer channel <name> | peer file <from> <to|gid> <name> | peer invite <admin> <gid> <member> [days ago]"
			+ " | peer image|voice|video <from> <to> | peer devfile <nbr> <name> | peer loc <from> <to> <place>"
			+ " | peer groupadd|groupdel <gid> <admin> <member> | peer groupquit <gid> <member> | peer groupnotice <gid> <admin> <text>"
			+ " | peer grouppower <gid> <admin> <member> <power> | peer dissolve <gid> <admin>"
			+ " | peer sipcall <from> [video] | peer sipanswer | peer siprefuse <code> | peer siphangup | peer sipoff|sipon <nbr> | peer sip"
			+ " | swipe <id|text> [left|right|up|down] | pull <id|text> [down|up] | hold <id|text> <ms> [up]"
			+ " | background | foreground | restart | restart services | network off|on | share text <text> | share image <n|file|uri>... | tel <number>"
			+ " | notifications | notification <n> | sdcard in|out | location <lat> <lng> | pick [<n>|<path>]..."
			+ " | contact <name> <number> | calllog <number> in|out|missed [seconds] | peer orgdept <name> | js <method> [arg…] | quit";

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		HttpStandIn http = new HttpStandIn();
		ImServer.get().setHttpPort(http.port());
		// 时间一到，AlarmManager 的闹钟照手机那样响（AotImService 的心跳）
		org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
		AppHost host = new AppHost();
		host.launch(SplashActivity.class);
		host.waitFor(1500);
		System.out.println(host.screen());
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		long idleSince = java.time.Instant.now().toEpochMilli(); // 真实的钟（System 的钟在 Robolectric 里是应用的钟）
		while ((line = in.readLine()) != null) {
			// 两条命令之间过去的时间，应用里也照样过去（到点的闹钟、延时消息）
			passTime(host, java.time.Instant.now().toEpochMilli() - idleSince);
			idleSince = java.time.Instant.now().toEpochMilli();
			// 所打文字原样保留（type 的结尾空格也是打的字）
			String typed = line.replaceFirst("^\\s+", "");
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			try {
				command(host, http, line.startsWith("type ") ? typed : line);
			} catch (RuntimeException e) {
				System.out.println("[error] " + e);
			}
			host.waitFor(300);
			System.out.println(host.screen());
			for (String js : ShadowPageWebView.takeScripts()) {
				System.out.println("[page js] " + js);
			}
			if (!http.smsCodes.isEmpty()) {
				System.out.println("[sms] " + http.smsCodes);
			}
			idleSince = java.time.Instant.now().toEpochMilli();
		}
		http.stop();
		// the app's process ends here, as a phone's does: no test teardown that could wait on the app's threads
		System.exit(0);
	}

	private static void passTime(AppHost host, long millis) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		host.settle();
	}

	private static void command(AppHost host, HttpStandIn http, String line) {
		String[] w = line.split("\\s+", 4);
		ImPeer peer = ImServer.get().peer();
		switch (w[0]) {
		case "show":
			break;
		case "tap":
			host.tap(line.substring(4).trim());
			break;
		case "longtap":
			host.longTap(line.substring(8).trim());
			break;
		case "type":
			// "type <id> <text>": the text is all after the one space that follows the id
			java.util.regex.Matcher t = java.util.regex.Pattern.compile("type\\s+(\\S+) ?(.*)").matcher(line);
			t.matches();
			host.type(t.group(1), t.group(2));
			break;
		case "swipe":
			host.swipe(w[1], w.length > 2 ? w[2] : "left");
			break;
		case "pull":
			host.pull(w[1], w.length < 3 || w[2].equals("down"));
			break;
		case "hold":
			host.hold(w[1], Long.parseLong(w[2]), w.length > 3 && w[3].equals("up"));
			break;
		case "background":
			host.toBackground();
			break;
		case "foreground":
			host.toForeground();
			break;
		case "restart":
			if (line.equals("restart services")) { // the system ends the process in the background and brings its services back
				host.restartServices();
				break;
			}
			host.restart(SplashActivity.class);
			host.waitFor(1500);
			break;
		case "share":
			share(host, line.split("\\s+", 3));
			break;
		case "tel":
			host.openTel(w[1]);
			break;
		case "notifications":
			for (android.app.Notification n : host.notifications()) {
				System.out.println("[notification] " + AppHost.describe(n));
			}
			break;
		case "notification":
			host.tapNotification(Integer.parseInt(w[1]));
			break;
		case "sdcard":
			host.device.sdCard(w[1].equals("in"));
			break;
		case "network": // network off|on: the phone's network goes off or comes back
			host.device.network(w[1].equals("on"));
			break;
		case "location":
			host.device.setLocation(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
			break;
		case "pick":
			host.pick(java.util.Arrays.asList(line.split("\\s+")).subList(1, line.split("\\s+").length));
			break;
		case "contact":
			host.device.contact(w[1], w[2]);
			break;
		case "calllog":
			host.device.call(w[1], java.util.Arrays.asList("", "in", "out", "missed").indexOf(w[2]), w.length > 3 ? Long.parseLong(w[3]) : 0);
			break;
		case "back":
			host.back();
			break;
		case "menu":
			host.menu();
			break;
		case "wait":
			host.waitFor(w.length > 1 ? Long.parseLong(w[1]) : 1000);
			break;
		case "js": // js <method> [arg…]: the page calls a method of the app's "uc" interface
			js(host, line.split("\\s+"));
			break;
		case "peer":
			if (w[1].equals("conference")) {
				http.conference.down = w[2].equals("down");
				break;
			}
			if (!lists(http, peer, line.split("\\s+", 5))) {
				peer(peer, line.split("\\s+", 5));
			}
			break;
		case "help":
			System.out.println(HELP);
			break;
		default:
			System.out.println("[unknown command] " + HELP);
		}
	}

	private static void js(AppHost host, String[] w) {
		android.webkit.WebView web = webView(host.current().getWindow().getDecorView());
		if (web == null) {
			throw new IllegalArgumentException("no page on the screen");
		}
		String[] args = java.util.Arrays.copyOfRange(w, 2, w.length);
		for (int i = 0; i < args.length; i++) {
			// 以 / 开头的地址按网页自己的地址补全，如页面里的相对地址
			if (args[i].startsWith("/") && web.getUrl() != null) {
				args[i] = java.net.URI.create(web.getUrl()).resolve(args[i]).toString();
			}
		}
		Object result = ShadowPageWebView.call(web, "uc", w[1], args);
		if (result != null) {
			System.out.println("[returned] " + result);
		}
	}

	private static android.webkit.WebView webView(android.view.View view) {
		if (view instanceof android.webkit.WebView && view.isShown()) {
			return (android.webkit.WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.webkit.WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Notices, service messages, channels, offline files and group invitations (HttpLists); false for other actions. */
	private static boolean lists(HttpStandIn http, ImPeer peer, String[] w) {
		switch (w[1]) {
		case "notice": // peer notice <from> <to[,to…]> <title>
			http.lists.publishNotice(w[2], w[4], w[4] + "：请各位同事知悉。", w[3].split(","));
			peer.noticePublished();
			return true;
		case "unnotice": // peer unnotice <id>: the author deletes the notice
			synchronized (http.lists) {
				http.lists.notices.stream().filter(n -> n.id == Integer.parseInt(w[2])).forEach(n -> n.withdrawn = true);
			}
			return true;
		case "svcmsg": // peer svcmsg <from> <type> <title>
			peer.pushMessage(w[2], w[4], w[3], HttpLists.detailUrl(http.lists.addServiceMessage(w[2], w[3], w[4], w[4] + "，详情请查看。")));
			return true;
		case "channel": // peer channel <name>
			http.lists.addChannel(w[2]);
			return true;
		case "file": // peer file <from> <to|gid> <name>: an offline file of a few bytes
			String url = FileStore.put(w[4], ("文件 " + w[4] + " 的内容\n").getBytes(StandardCharsets.UTF_8));
			if (ImServer.get().data().tribes.containsKey(Integer.parseInt(w[3]))) {
				peer.sendGroupOfflineFile(w[2], Integer.parseInt(w[3]), w[4], url, FileStore.get(url).length);
			} else {
				peer.sendOfflineFile(w[2], w[3], w[4], url, url, FileStore.get(url).length);
			}
			return true;
		case "invite": // peer invite <admin> <gid> <member> [days ago]
			String[] m = w[4].split("\\s+");
			if (m.length > 1) {
				peer.inviteToGroupDaysAgo(Integer.parseInt(w[3]), w[2], m[0], Integer.parseInt(m[1]));
			} else {
				peer.inviteToGroup(Integer.parseInt(w[3]), w[2], m[0]);
			}
			return true;
		default:
			return false;
		}
	}

	/** share text <text> | share image <file|uri> [<file|uri>…] */
	private static void share(AppHost host, String[] w) {
		if (w[1].equals("text")) {
			host.shareText(w[2]);
			return;
		}
		String[] items = w[2].split("\\s+");
		android.net.Uri[] uris = new android.net.Uri[items.length];
		for (int i = 0; i < items.length; i++) {
			// a number is the n-th picture of the phone's album
			uris[i] = items[i].matches("\\d+") ? host.device.albumPicture(Integer.parseInt(items[i]))
					: items[i].contains(":") ? android.net.Uri.parse(items[i]) : android.net.Uri.fromFile(new java.io.File(items[i]));
		}
		host.shareImages(uris);
	}

	private static void peer(ImPeer peer, String[] w) {
		switch (w[1]) {
		case "chat":
			peer.sendChat(w[2], w[3], w[4]);
			break;
		case "friend":
			peer.requestFriend(w[2], w[3], w.length > 4 ? w[4] : "");
			break;
		case "group":
			peer.sendGroupChat(w[2], Integer.parseInt(w[3]), w[4]);
			break;
		case "newgroup":
			System.out.println("[group] " + peer.createGroup(w[2], w[3], false));
			break;
		case "drop":
			peer.dropConnection(w[2]);
			break;
		case "kick":
			peer.kickOut(w[2]);
			break;
		case "minver":
			peer.setMinClientVersion(w[2]);
			break;
		case "answer":
			peer.answerFriend(w[2], w[3], w.length < 5 || w[4].equals("yes"));
			break;
		case "presence":
			// online busy away offline → 0..3; the device it is on: pc 1, ios 2, android 4
			peer.setPresence(w[2], java.util.Arrays.asList("online", "busy", "away", "offline").indexOf(w[3]),
					w.length > 4 ? new int[] { 1, 2, 4 }[java.util.Arrays.asList("pc", "ios", "android").indexOf(w[4])] : 4);
			break;
		case "password": // peer password <nbr> <new>: the password is changed elsewhere (another client, the web)
			ImServer.get().changePassword(peer.account(w[2]), peer.account(w[2]).pwdHash, ImServer.encodePassword(w[2], w[3]));
			break;
		case "up":
			peer.connectionUp();
			break;
		case "down":
			peer.connectionDown();
			break;
		case "dept":
			peer.sendDeptChat(w[2], Integer.parseInt(w[3]), w[4]);
			break;
		case "mydevice":
			peer.myDeviceSendsChat(w[2], w.length > 4 ? w[3] + " " + w[4] : w[3]);
			break;
		case "inbox":
			for (cn.calnotra.host.ImServer.Delivery d : peer.inbox(w[2])) {
				System.out.println("[inbox " + w[2] + "] " + d);
			}
			break;
		case "refuse":
			peer.refuseSends(!w[2].equals("off"));
			break;
		case "newver":
			com.umeng.update.UmengUpdateAgent.publishVersion(w[2], w.length > 3 ? String.join(" ", java.util.Arrays.copyOfRange(w, 3, w.length)) : "");
			peer.setNewClientVersion(w[2]);
			break;
		case "orgdept":
			peer.addDepartment(w[2]);
			break;
		case "sipcall":
			sip(SipPeer.get().call(w[2], w.length > 3 && w[3].equals("video")));
			break;
		case "sipanswer":
			sip(SipPeer.get().answer());
			break;
		case "siprefuse":
			sip(SipPeer.get().refuse(Integer.parseInt(w[2])));
			break;
		case "siphangup":
			sip(SipPeer.get().hangup());
			break;
		case "sipoff":
		case "sipon":
			SipPeer.get().refuse(w[2], w[1].equals("sipoff"));
			break;
		case "sip": // the other end: the line's state, the user's camera frames it got, the microphone mute and the DTMF keys (10 *, 11 #)
			SipPeer s = SipPeer.get();
			StringBuilder keys = new StringBuilder();
			for (int key : s.dtmf) {
				keys.append("0123456789*#".charAt(key));
			}
			System.out.println("[sip] " + s.state() + " " + s.number() + ", frames " + s.framesSent + " (" + s.frame + "), rotation " + s.rotation
					+ ", microphone " + (Integer.valueOf(1).equals(s.config.get("mic-mute")) ? "muted" : "on") + ", dtmf \"" + keys + "\"");
			break;
		default:
			if (!chatPeer(peer, String.join(" ", w).split("\\s+", 7))) {
				System.out.println("[unknown peer action] " + HELP);
			}
		}
	}

	/** Chat media and group events from the other side; false when the action is not one of them. */
	private static boolean chatPeer(ImPeer peer, String[] w) {
		switch (w[1]) {
		case "image": // peer image <from> <to>: a 40×30 picture
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
			b.eraseColor(android.graphics.Color.GREEN);
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
			peer.sendImage(w[2], w[3], FileStore.put("picture.png", png.toByteArray()));
			return true;
		case "voice": // peer voice <from> <to>: 3 seconds
			peer.sendVoice(w[2], w[3], FileStore.put("voice.amr", cn.calnotra.host.ShadowMicrophone.amr(3000)));
			return true;
		case "loc": // peer loc <from> <to> <place>
			peer.sendLocation(w[2], w[3], w[4], 39.908, 116.397);
			return true;
		case "groupadd": // peer groupadd <gid> <admin> <member>
			peer.addGroupMember(Integer.parseInt(w[2]), w[3], w[4]);
			return true;
		case "groupdel": // peer groupdel <gid> <admin> <member>
			peer.removeGroupMember(Integer.parseInt(w[2]), w[3], w[4]);
			return true;
		case "groupquit": // peer groupquit <gid> <member>
			peer.quitGroup(Integer.parseInt(w[2]), w[3]);
			return true;
		case "groupnotice": // peer groupnotice <gid> <admin> <text>
			peer.updateGroupNotice(Integer.parseInt(w[2]), w[3], w[4]);
			return true;
		case "grouppower": // peer grouppower <gid> <admin> <member> <0|1|2>
			peer.setGroupPower(Integer.parseInt(w[2]), w[3], w[4], Integer.parseInt(w[5]));
			return true;
		case "dissolve": // peer dissolve <gid> <admin>
			peer.dissolveGroup(Integer.parseInt(w[2]), w[3]);
			return true;
		case "video": // peer video <from> <to>: a 5-second video and its first frame
			peer.sendVideo(w[2], w[3], "video.mp4", FileStore.put("video.mp4", new byte[4096]), FileStore.put("video.png", new byte[0]), 4096, 5);
			return true;
		case "devfile": // peer devfile <nbr> <name>: the user's own PC sends a 1 KB file
			peer.addMyDevice(w[2], 1);
			String devUrl = FileStore.put(w[3], new byte[1024]);
			peer.myDeviceSendsFile(w[2], w[3], devUrl, 1024);
			return true;
		default:
			return false;
		}
	}

	/** the other end of a call could not do that in the line's state */
	private static void sip(boolean done) {
		if (!done) {
			System.out.println("[sip] no call in a state for that");
		}
	}
}
