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
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImPeer;
import cn.calnotra.host.ImServer;
import cn.calnotra.host.SipPeer;

/**
 * The app's start under Robolectric, as the host starts it: the stand-in servers come up, the
 * launcher opens, and commands on standard input work the screen (type "help").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final String HELP = "commands: show | tap <id|text> | longtap <id|text> | type <id> <text> | back | menu"
			+ " | wait [ms] | peer chat <from> <to> <text> | peer friend <from> <to> <text> | peer group <from> <gid> <text>"
			+ " | peer drop <nbr> | peer kick <nbr> | peer minver <version>"
			+ " | peer sipcall <from> [video] | peer sipanswer | peer siprefuse <code> | peer siphangup | peer sipoff|sipon <nbr>"
			+ " | swipe <id|text> [left|right|up|down] | pull <id|text> [down|up] | hold <id|text> <ms> [up]"
			+ " | background | foreground | share text <text> | share image <file|uri>... | tel <number>"
			+ " | notifications | notification <n> | quit";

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
		AppHost host = new AppHost();
		host.launch(SplashActivity.class);
		host.waitFor(1500);
		System.out.println(host.screen());
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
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
			if (!http.smsCodes.isEmpty()) {
				System.out.println("[sms] " + http.smsCodes);
			}
		}
		http.stop();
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
		case "back":
			host.back();
			break;
		case "menu":
			host.menu();
			break;
		case "wait":
			host.waitFor(w.length > 1 ? Long.parseLong(w[1]) : 1000);
			break;
		case "peer":
			peer(peer, line.split("\\s+", 5));
			break;
		case "help":
			System.out.println(HELP);
			break;
		default:
			System.out.println("[unknown command] " + HELP);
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
			uris[i] = items[i].contains(":") ? android.net.Uri.parse(items[i]) : android.net.Uri.fromFile(new java.io.File(items[i]));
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
		case "drop":
			peer.dropConnection(w[2]);
			break;
		case "kick":
			peer.kickOut(w[2]);
			break;
		case "minver":
			peer.setMinClientVersion(w[2]);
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
		default:
			System.out.println("[unknown peer action] " + HELP);
		}
	}

	/** the other end of a call could not do that in the line's state */
	private static void sip(boolean done) {
		if (!done) {
			System.out.println("[sip] no call in a state for that");
		}
	}
}
