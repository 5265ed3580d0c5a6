// Stand-in for the game321 account server: accounts and guests live in memory,
// it listens on loopback only. Protocol: see the game321 commands NetWork posts.
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {

	public static final int PORT = 18321;

	private static class Account {
		String mId, mName, mPassword, mEmail;

		Account(String name, String password, String email) {
			mId = String.valueOf(++mNextId);
			mName = name;
			mPassword = password;
			mEmail = email == null ? "" : email;
		}

		/** Account data with a new token. */
		JSONObject json() throws JSONException {
			return new JSONObject().put("id", mId).put("name", mName).put("email", mEmail)
					.put("token", UUID.randomUUID().toString());
		}
	}

	private static boolean mStarted;
	private static int mNextId = 100000;
	private static final Map<String, Account> mAccounts = new HashMap<>();
	private static final Map<String, Account> mFacebook = new HashMap<>();
	/** guest id -> bound account, or null while unbound */
	private static final Map<String, Account> mGuests = new HashMap<>();

	public static synchronized void start() {
		if (mStarted) {
			return;
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
			server.createContext("/", ex -> {
				String reply;
				try {
					Map<String, String> p = new HashMap<>();
					for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
						int i = kv.indexOf('=');
						if (i > 0) {
							p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
									URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
						}
					}
					reply = handle(ex.getRequestURI().getPath().substring(1), p).toString();
				} catch (Exception e) {
					reply = "{\"code\":500,\"msg\":\"Server error\"}";
				}
				byte[] b = reply.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(200, b.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(b);
				}
			});
			// the dispatcher thread takes the daemon flag of the thread that starts it
			Thread t = new Thread(server::start);
			t.setDaemon(true);
			t.start();
			t.join();
			mStarted = true;
		} catch (BindException e) {
			// already served by this server from another class loader
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static synchronized JSONObject handle(String cmd, Map<String, String> p) throws JSONException {
		Account a = mAccounts.get(p.get("username"));
		String guest = p.get("guestId");
		switch (cmd) {
		case "game321Login":
			return a == null ? reply(1, "Account does not exist", null)
					: !a.mPassword.equals(p.get("password")) ? reply(2, "Wrong password", null) : reply(0, "success", a.json());
		case "game321Sign": {
			if (a != null) {
				return reply(3, "Account name is taken", null);
			}
			boolean bind = p.containsKey("guestId");
			JSONObject err = bind ? checkGuest(guest) : null;
			if (err != null) {
				return err;
			}
			a = new Account(p.get("username"), p.get("password"), p.get("email"));
			mAccounts.put(a.mName, a);
			if (bind) {
				mGuests.put(guest, a);
			}
			return reply(0, "success", a.json().put("bind", bind ? "1" : "0").toString());
		}
		case "checkGuestIdBinding":
			return mGuests.containsKey(guest) ? reply(0, "success", mGuests.get(guest) != null) : reply(4, "Unknown guest", null);
		case "guestLogin":
			if (guest == null || !mGuests.containsKey(guest)) {
				guest = String.valueOf(++mNextId);
				mGuests.put(guest, null);
			}
			return reply(0, "success", new JSONObject().put("id", guest).put("token", UUID.randomUUID().toString()));
		case "accountBindGuest": {
			if (a == null) {
				return reply(1, "Account does not exist", null);
			}
			if (!a.mPassword.equals(p.get("password"))) {
				return reply(2, "Wrong password", null);
			}
			JSONObject err = checkGuest(guest);
			if (err != null) {
				return err;
			}
			mGuests.put(guest, a);
			return reply(0, "success", a.json());
		}
		case "facebookBind": {
			JSONObject err = checkGuest(guest);
			if (err != null) {
				return err;
			}
			a = mFacebook.get(p.get("token"));
			if (a == null) {
				a = new Account("fb_" + (mFacebook.size() + 1), null, "");
				mFacebook.put(p.get("token"), a);
			}
			mGuests.put(guest, a);
			return reply(0, "success", a.json());
		}
		default:
			return reply(404, "Unknown command", null);
		}
	}

	/** null when the guest exists and is not bound yet */
	private static JSONObject checkGuest(String guest) throws JSONException {
		if (guest == null || !mGuests.containsKey(guest)) {
			return reply(4, "Unknown guest", null);
		}
		return mGuests.get(guest) != null ? reply(5, "This guest is already bound", null) : null;
	}

	private static JSONObject reply(int code, String msg, Object data) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).put("data", data);
	}
}
