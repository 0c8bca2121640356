package com.galnovik.physician.assistants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Test helpers that act on the stubs from outside the app: the backend's API and a second XMPP client. */
public class Stubs {

	public static final String ROOT = System.getProperty("app.rooturl");

	/** POSTs a form to a backend action and returns its JSON reply. */
	public static JSONObject post(String action, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(ROOT + "/Data/" + action).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The last phone code the backend wrote to its log for this phone (no SMS gateway here). */
	public static String smsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(new File(System.getenv("BACKEND_DATA"), "sms.log").toPath());
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).contains(phone)) {
				String[] words = lines.get(i).trim().split("\\s+");
				return words[words.length - 1];
			}
		}
		throw new AssertionError("no code for " + phone);
	}

	/** A phone number no earlier run has used. */
	public static String newPhone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/** Makes an account through the backend's own register actions; returns the account name. */
	public static String register(String nick, String password) throws Exception {
		return register(nick, password, newPhone());
	}

	/** The same, with the given phone number. */
	public static String register(String nick, String password, String phone) throws Exception {
		post("SendMessage", "checktype", "1", "useracc", "", "phonenum", phone);
		post("CheckMesCode", "code", smsCode(phone), "phonenum", phone);
		JSONObject reply = post("RegFiguresAccount", "nickname", nick, "password", password,
				"email", phone + "@mail.example", "phonenum", phone);
		if (reply.getInt("status") != 1) {
			throw new AssertionError(reply.toString());
		}
		return reply.getString("wxacc");
	}

	/**
	 * Makes two accounts friends on Prosody (subscribed both ways), each naming the other in the
	 * group "同事"; names may be null.
	 */
	public static void befriend(String a, String passA, String nameOfB, String b, String passB, String nameOfA)
			throws Exception {
		XMPPConnection ca = xmpp(a, passA), cb = xmpp(b, passB);
		String ja = a + "@chat.example", jb = b + "@chat.example";
		ca.getRoster().createEntry(jb, nameOfB, new String[] { "同事" });
		cb.getRoster().createEntry(ja, nameOfA, new String[] { "同事" });
		for (int i = 0; i < 50 && !(both(ca, jb) && both(cb, ja)); i++) {
			Thread.sleep(100);
			presence(ca, jb, Presence.Type.subscribed);
			presence(cb, ja, Presence.Type.subscribed);
		}
		if (!both(ca, jb) || !both(cb, ja)) {
			throw new AssertionError("no friendship " + a + " " + b);
		}
		ca.disconnect();
		cb.disconnect();
	}

	private static boolean both(XMPPConnection c, String jid) {
		RosterEntry entry = c.getRoster().getEntry(jid);
		return entry != null && entry.getType() == RosterPacket.ItemType.both;
	}

	/** Sends a presence of the given type (subscribe, subscribed, ...) to a JID. */
	public static void presence(XMPPConnection c, String to, Presence.Type type) {
		Presence presence = new Presence(type);
		presence.setTo(to);
		c.sendPacket(presence);
	}

	/** A second XMPP client, logged in to Prosody as the given account. */
	public static XMPPConnection xmpp(String account, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("xmpp.host"),
				Integer.parseInt(System.getProperty("xmpp.port")), "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(account, password, "peer");
		return connection;
	}
}
