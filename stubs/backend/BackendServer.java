/*
 * Replacement for the app's backend, which can't be had: a small working server using only the
 * JDK. It answers the /i/*.php calls of the app (shared contract: code 1 on success, a readable
 * detail otherwise) and serves the files it stores by their path, on every host name the app uses
 * (api.example, chuanyue.example, media.example, images.example), over http (port 80) and https
 * (port 443). Everything is kept in memory; a session_id is the user's id.
 *
 * Run alone:  java -cp target/classes backend.BackendServer stubs/net/server.p12
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class BackendServer implements HttpHandler {
	private static BackendServer running;

	static class User {
		int id;
		String email = "", pwd = "", sso = "", nickname = "", gender = "0", sign = "", age = "", logo = "";
		long createdate = now();
	}

	static class Role {
		int id, userid;
		String rolename, topic, sign;
		long createdate = now();
	}

	static class Post {
		int id, userid, viewcount;
		String text, topic, roleid, img1 = "", img1x = "0", img1y = "0";
		long createdate = now();
	}

	static class Comment {
		int id, weiboid, userid;
		String content;
		long createdate = now();
	}

	static class Action {
		String like = "0", dislike = "0", collect = "0";
	}

	static class Group {
		int id, adminuserid;
		String name, introduction, entryterm, logo;
		long createdate = now();
		Set<Integer> members = new LinkedHashSet<Integer>();
	}

	static class Apply {
		int id, userid, groupid, state;
		String nickname, remark;
		long createdate = now();
	}

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final List<Role> roles = new ArrayList<Role>();
	private final Map<Integer, Integer> currentRole = new HashMap<Integer, Integer>();
	private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<Integer, Set<String>> follows = new HashMap<Integer, Set<String>>();
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private final List<Apply> applies = new ArrayList<Apply>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Integer> topicIds = new HashMap<String, Integer>();
	private int nextId = 1;

	/**
	 * Starts the server once per JVM (a system property marks it, as a class loader of its own may
	 * load this class again); the key store holds the certificate for api.example.
	 */
	public static synchronized void start(String keyStore) throws Exception {
		if (running != null || System.getProperty("backend.running") != null) {
			return;
		}
		BackendServer backend = new BackendServer();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", backend);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		} catch (BindException e) {
			throw new IllegalStateException("port 80 is taken: is another backend running?", e);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStore);
		ks.load(in, "changeit".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", backend);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		running = backend;
		System.setProperty("backend.running", "127.0.0.1:80,443");
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/net/server.p12");
		System.out.println("backend listening on 127.0.0.1:80 and :443");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/i/")) {
				Map<String, Object> p = params(ex);
				String reply;
				synchronized (this) {
					reply = api(path.substring(3), p);
				}
				out = reply.getBytes("UTF-8");
			} else {
				synchronized (this) {
					out = files.get(path);
				}
				type = "image/jpeg";
				if (out == null) {
					status = 404;
					out = "not found".getBytes("UTF-8");
					type = "text/plain";
				}
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes("UTF-8");
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	// ---------------------------------------------------------------- the endpoints

	private String api(String name, Map<String, Object> p) {
		User me = users.get(toInt(str(p, "session_id")));
		if (name.equals("login.php")) {
			for (User u : users.values()) {
				if (!u.email.isEmpty() && u.email.equalsIgnoreCase(str(p, "email")) && u.pwd.equals(str(p, "pwd"))) {
					return ok("登录成功", list(user(u)));
				}
			}
			return fail(2, "邮箱或密码错误");
		} else if (name.equals("saveuser.php")) {
			String email = str(p, "email").trim();
			if (email.isEmpty() || str(p, "pwd").isEmpty()) {
				return fail(2, "请填写邮箱和密码");
			}
			for (User u : users.values()) {
				if (u.email.equalsIgnoreCase(email)) {
					return fail(2, "该邮箱已注册");
				}
			}
			User u = newUser();
			u.email = email;
			u.pwd = str(p, "pwd");
			return ok("注册成功", list(user(u)));
		} else if (name.equals("saveuser_sso.php")) {
			String key = str(p, "source") + ":" + str(p, "uid");
			if (str(p, "uid").isEmpty()) {
				return fail(2, "缺少用户标识");
			}
			for (User u : users.values()) {
				if (u.sso.equals(key)) {
					return ok("登录成功", list(user(u)));
				}
			}
			User u = newUser();
			u.sso = key;
			return ok("登录成功", list(user(u)));
		} else if (name.equals("myprofile.php")) {
			return me == null ? fail(5, "用户不存在") : ok("获取成功", list(user(me)));
		} else if (name.equals("rolelist.php")) {
			if (me == null) {
				return fail(5, "请先登录");
			}
			List<Object> list = new ArrayList<Object>();
			for (Role r : roles) {
				if (r.userid == me.id) {
					list.add(0, role(r));
				}
			}
			return ok("获取成功", list(map("role", list, "roles", list)));
		} else if (name.equals("indexpage.php") || name.equals("collectlist.php") || name.equals("myweibo.php")) {
			return postList(name, p, me);
		} else if (name.equals("topic_list.php")) {
			return topicList(p);
		} else if (name.equals("comment_list.php")) {
			Post post = posts.get(toInt(str(p, "weiboid")));
			List<Object> list = new ArrayList<Object>();
			if (post != null) {
				if (toInt(str(p, "pageno")) == 0) {
					post.viewcount++;
				}
				List<Object> all = new ArrayList<Object>();
				for (Comment c : comments) {
					if (c.weiboid == post.id) {
						all.add(0, comment(c));
					}
				}
				list = page(all, p, 10);
			}
			return ok("获取成功", list);
		} else if (name.equals("group_detail.php")) {
			Group g = groups.get(toInt(str(p, "groupid")));
			if (g == null) {
				return fail(2, "群不存在");
			}
			List<Object> members = new ArrayList<Object>();
			for (int id : g.members) {
				User u = users.get(id);
				members.add(map("userid", String.valueOf(id), "nickname", u.nickname, "userlogo", u.logo));
			}
			return ok("获取成功", list(map("group", group(g, me), "members", members)));
		} else if (name.equals("group_searchlist.php")) {
			String keyword = str(p, "keyword");
			List<Object> all = new ArrayList<Object>();
			for (Group g : groups.values()) {
				if (g.name.contains(keyword) || g.introduction.contains(keyword) || groupno(g).contains(keyword)) {
					all.add(group(g, me));
				}
			}
			return ok("获取成功", page(all, p, 20));
		} else if (name.equals("my_grouplist.php")) {
			if (me == null) {
				return fail(5, "用户不存在");
			}
			List<Object> all = new ArrayList<Object>();
			for (Group g : groups.values()) {
				if (g.members.contains(me.id)) {
					all.add(group(g, me));
				}
			}
			return ok("获取成功", page(all, p, 20));
		} else if (name.equals("group_memberlist.php") || name.equals("easemob_chatlist.php")) {
			return chatUsers(name, p);
		} else if (name.equals("comment_del.php")) {
			for (Comment c : comments) {
				if (String.valueOf(c.id).equals(str(p, "commentid")) && String.valueOf(c.weiboid).equals(str(p, "weiboid"))) {
					comments.remove(c);
					return ok("删除成功", list());
				}
			}
			return fail(2, "评论不存在");
		}
		if (me == null) {
			return fail(5, "请先登录");
		}
		return userApi(name, p, me);
	}

	/** The calls that need a logged-in user. */
	private String userApi(String name, Map<String, Object> p, User me) {
		if (name.equals("resetpassword.php")) {
			if (!me.pwd.equals(str(p, "pwd_old"))) {
				return fail(2, "原密码错误");
			}
			if (str(p, "pwd_new").isEmpty()) {
				return fail(2, "请填写新密码");
			}
			me.pwd = str(p, "pwd_new");
			return ok("修改成功", list());
		} else if (name.equals("saveprofile.php")) {
			if (str(p, "nickname").trim().isEmpty()) {
				return fail(2, "昵称不能为空");
			}
			me.nickname = str(p, "nickname").trim();
			me.gender = str(p, "gender").isEmpty() ? me.gender : str(p, "gender");
			me.age = str(p, "age");
			me.sign = str(p, "sign");
			return ok("保存成功", list());
		} else if (name.equals("userlogo_save.php") || name.equals("image_upload.php")) {
			byte[] img = (byte[]) p.get("img");
			if (img == null || img.length == 0) {
				return fail(2, "请选择图片");
			}
			String path = (name.startsWith("user") ? "/upload/u/" : "/upload/w/") + (nextId++) + ".jpg";
			files.put(path, img);
			if (name.startsWith("user")) {
				me.logo = path;
				return ok("上传成功", map("logo_small", path, "userlogo", path));
			}
			return ok("上传成功", map("image", path));
		} else if (name.equals("topic_collect_add.php")) {
			String topic = str(p, "topic").trim();
			if (topic.isEmpty()) {
				return fail(2, "话题不存在");
			}
			Set<String> set = follows.get(me.id);
			if (set == null) {
				set = new LinkedHashSet<String>();
				follows.put(me.id, set);
			}
			return set.add(topic) ? ok("关注成功", list()) : ok("已关注", list());
		} else if (name.equals("weibo_add.php")) {
			if (str(p, "weibo").trim().isEmpty()) {
				return fail(2, "内容不能为空");
			}
			Post post = new Post();
			post.id = nextId++;
			post.userid = me.id;
			post.text = str(p, "weibo");
			post.topic = str(p, "topic");
			post.roleid = str(p, "roleid");
			byte[] img = files.get(str(p, "img1"));
			if (img != null) {
				post.img1 = str(p, "img1");
				int[] size = imageSize(img);
				post.img1x = String.valueOf(size[0]);
				post.img1y = String.valueOf(size[1]);
			}
			posts.put(post.id, post);
			return ok("发布成功", list());
		} else if (name.equals("weibo_del.php")) {
			Post post = posts.get(toInt(str(p, "weiboid")));
			if (post == null) {
				return fail(2, "帖子不存在");
			}
			if (post.userid != me.id) {
				return fail(2, "只能删除自己的帖子");
			}
			posts.remove(post.id);
			for (Comment c : new ArrayList<Comment>(comments)) {
				if (c.weiboid == post.id) {
					comments.remove(c);
				}
			}
			return ok("删除成功", list());
		} else if (name.equals("comment_add.php")) {
			Post post = posts.get(toInt(str(p, "weiboid")));
			if (post == null || str(p, "content").trim().isEmpty()) {
				return fail(2, post == null ? "帖子不存在" : "评论不能为空");
			}
			Comment c = new Comment();
			c.id = nextId++;
			c.weiboid = post.id;
			c.userid = me.id;
			c.content = str(p, "content");
			comments.add(c);
			return ok("评论成功", list());
		} else if (name.equals("user_action.php")) {
			Post post = posts.get(toInt(str(p, "weiboid")));
			if (post == null) {
				return fail(2, "帖子不存在");
			}
			Action a = action(me.id, post.id);
			a.like = p.containsKey("like") ? str(p, "like") : a.like;
			a.dislike = p.containsKey("dislike") ? str(p, "dislike") : a.dislike;
			a.collect = p.containsKey("collect") ? str(p, "collect") : a.collect;
			return ok("操作成功", list());
		} else if (name.equals("role_add.php")) {
			if (str(p, "rolename").trim().isEmpty() || str(p, "topic").trim().isEmpty()) {
				return fail(2, "请填写角色名和话题");
			}
			Role r = new Role();
			r.id = nextId++;
			r.userid = me.id;
			r.rolename = str(p, "rolename").trim();
			r.topic = str(p, "topic").trim();
			r.sign = str(p, "sign");
			roles.add(r);
			currentRole.put(me.id, r.id);
			return ok("创建成功", role(r));
		}
		return groupApi(name, p, me);
	}

	private String groupApi(String name, Map<String, Object> p, User me) {
		if (name.equals("group_create.php")) {
			if (str(p, "groupname").trim().isEmpty() || str(p, "introduction").trim().isEmpty()
					|| str(p, "entryterm").trim().isEmpty()) {
				return fail(2, "请填写群名称、介绍和入群条件");
			}
			Group g = new Group();
			g.id = nextId++;
			g.adminuserid = me.id;
			g.name = str(p, "groupname").trim();
			g.introduction = str(p, "introduction").trim();
			g.entryterm = str(p, "entryterm").trim();
			g.logo = str(p, "grouplogo");
			g.members.add(me.id);
			groups.put(g.id, g);
			return ok("创建成功", group(g, me));
		}
		Group g = groups.get(toInt(str(p, "groupid")));
		if (name.equals("group_del.php")) {
			if (g == null) {
				return fail(2, "群不存在");
			}
			if (g.adminuserid != me.id) {
				return fail(2, "只有群主可以解散");
			}
			groups.remove(g.id);
			for (Apply a : new ArrayList<Apply>(applies)) {
				if (a.groupid == g.id) {
					applies.remove(a);
				}
			}
			return ok("删除成功", list());
		} else if (name.equals("group_apply.php")) {
			if (g == null) {
				return fail(2, "群不存在");
			}
			if (str(p, "nickname").trim().isEmpty()) {
				return fail(2, "请填写昵称");
			}
			if (g.members.contains(me.id)) {
				return fail(2, "已是群成员");
			}
			if (waiting(me.id, g.id) != null) {
				return fail(2, "已申请");
			}
			Apply a = new Apply();
			a.id = nextId++;
			a.userid = me.id;
			a.groupid = g.id;
			a.nickname = str(p, "nickname").trim();
			a.remark = str(p, "remark");
			applies.add(a);
			return ok("申请成功", list());
		} else if (name.equals("group_apply_list.php")) {
			List<Object> all = new ArrayList<Object>();
			for (Apply a : applies) {
				Group ag = groups.get(a.groupid);
				if (a.state == 0 && ag.adminuserid == me.id) {
					all.add(0, map("applyid", String.valueOf(a.id), "userid", String.valueOf(a.userid), "groupid",
							String.valueOf(a.groupid), "nickname", a.nickname, "groupname", ag.name, "remark", a.remark,
							"createdate", String.valueOf(a.createdate), "userlogo", users.get(a.userid).logo));
				}
			}
			return ok("获取成功", page(all, p, 20));
		} else if (name.equals("group_apply_do.php")) {
			Apply a = null;
			for (Apply x : applies) {
				if (String.valueOf(x.id).equals(str(p, "applyid")) && x.state == 0) {
					a = x;
				}
			}
			if (a == null) {
				return fail(2, "申请不存在");
			}
			Group ag = groups.get(a.groupid);
			if (ag.adminuserid != me.id) {
				return fail(2, "只有群主可以处理申请");
			}
			if (str(p, "result").equals("1")) {
				ag.members.add(a.userid);
				a.state = 1;
			} else if (str(p, "result").equals("2")) {
				a.state = 2;
			} else {
				return fail(2, "参数错误");
			}
			return ok("操作成功", list());
		}
		return fail(4, "未知的接口 " + name);
	}

	private String postList(String name, Map<String, Object> p, User me) {
		List<Post> all = new ArrayList<Post>(posts.values());
		Collections.reverse(all);
		List<Object> list = new ArrayList<Object>();
		if (name.equals("collectlist.php") && me == null) {
			return fail(5, "请先登录");
		}
		int author = toInt(str(p, "session_id"));
		Set<String> followed = me == null || follows.get(me.id) == null ? new LinkedHashSet<String>() : follows.get(me.id);
		for (Post post : all) {
			boolean in;
			if (name.equals("indexpage.php")) {
				in = str(p, "topic").isEmpty() || str(p, "topic").equals(post.topic);
			} else if (name.equals("collectlist.php")) {
				in = followed.contains(post.topic) || action(me.id, post.id).collect.equals("1");
			} else {
				in = post.userid == author;
			}
			if (in) {
				list.add(weibo(post, me));
			}
		}
		list = page(list, p, 10);
		if (list.isEmpty() && name.equals("indexpage.php")) {
			return fail(0, "没有更多了");
		}
		return ok("获取成功", list(map("weibo", list)));
	}

	/** Every topic that a role or a post names, newest first, with its post and role counts. */
	private String topicList(Map<String, Object> p) {
		final Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		for (Role r : roles) {
			countTopic(counts, r.topic, 1, r.createdate);
		}
		for (Post post : posts.values()) {
			countTopic(counts, post.topic, 0, post.createdate);
		}
		List<String> topics = new ArrayList<String>(counts.keySet());
		Collections.sort(topics, new java.util.Comparator<String>() {
			public int compare(String a, String b) {
				return Long.compare(counts.get(b)[2], counts.get(a)[2]);
			}
		});
		List<Object> all = new ArrayList<Object>();
		for (String topic : topics) {
			long[] c = counts.get(topic);
			all.add(map("topicid", String.valueOf(topicIds.get(topic)), "topic", topic, "topiclogo", "", "weibocount",
					String.valueOf(c[0]), "rolecount", String.valueOf(c[1]), "addtime", String.valueOf(c[2])));
		}
		List<Object> list = page(all, p, 10);
		if (list.isEmpty()) {
			return fail(0, "没有更多了");
		}
		return ok("获取成功", list(map("topics", list)));
	}

	/** Counts a post (0) or a role (1) for its topic; the topic's time is its first use. */
	private void countTopic(Map<String, long[]> counts, String topic, int which, long time) {
		if (topic == null || topic.isEmpty()) {
			return;
		}
		if (!topicIds.containsKey(topic)) {
			topicIds.put(topic, topicIds.size() + 1);
		}
		if (!counts.containsKey(topic)) {
			counts.put(topic, new long[] { 0, 0, time });
		}
		long[] c = counts.get(topic);
		c[which]++;
		c[2] = Math.min(c[2], time);
	}

	private String chatUsers(String name, Map<String, Object> p) {
		List<Object> list = new ArrayList<Object>();
		if (name.equals("group_memberlist.php")) {
			Group g = groups.get(toInt(str(p, "groupid")));
			if (g == null) {
				return fail(2, "群不存在");
			}
			for (int id : g.members) {
				list.add(chatUser("cy_" + id, users.get(id)));
			}
			return ok("获取成功", list);
		}
		for (String token : str(p, "chatuser").split(",")) {
			token = token.trim();
			if (token.startsWith("cy_") && users.containsKey(toInt(token.substring(3)))) {
				list.add(chatUser(token, users.get(toInt(token.substring(3)))));
			} else if (groups.containsKey(toInt(token))) {
				Group g = groups.get(toInt(token));
				list.add(map("userid", token, "nickname", g.name, "userlogo", g.logo, "phone", "", "isgroup", "1"));
			}
		}
		return ok("获取成功", list);
	}

	// ---------------------------------------------------------------- objects as the app reads them

	private Map<String, Object> user(User u) {
		int posts = 0, groupcount = 0;
		for (Post post : this.posts.values()) {
			posts += post.userid == u.id ? 1 : 0;
		}
		for (Group g : groups.values()) {
			groupcount += g.members.contains(u.id) ? 1 : 0;
		}
		Map<String, Object> m = map("session_id", String.valueOf(u.id), "userid", String.valueOf(u.id), "email", u.email,
				"nickname", u.nickname, "gender", u.gender, "sign", u.sign, "weibocount", String.valueOf(posts),
				"groupcount", String.valueOf(groupcount), "logo_small", u.logo, "userlogo", u.logo, "age", u.age,
				"birthday", u.age, "userlevel", "1", "userpoint", "0", "phone", "", "createdate",
				String.valueOf(u.createdate));
		return m;
	}

	private Map<String, Object> role(Role r) {
		return map("roleid", String.valueOf(r.id), "rolename", r.rolename, "rolelogo", "", "createdate",
				String.valueOf(r.createdate), "iscurrent", Integer.valueOf(r.id).equals(currentRole.get(r.userid)) ? "1" : "0",
				"topic", r.topic, "sign", r.sign);
	}

	private Map<String, Object> weibo(Post post, User me) {
		User author = users.get(post.userid);
		Action mine = me == null ? new Action() : action(me.id, post.id);
		int likes = 0, commentcount = 0;
		for (Map.Entry<String, Action> e : actions.entrySet()) {
			likes += e.getKey().endsWith(":" + post.id) && e.getValue().like.equals("1") ? 1 : 0;
		}
		for (Comment c : comments) {
			commentcount += c.weiboid == post.id ? 1 : 0;
		}
		return map("weiboid", String.valueOf(post.id), "userid", String.valueOf(post.userid), "nickname", author.nickname,
				"userlogo", author.logo, "weibo", post.text, "topic", post.topic, "roleid", post.roleid, "createdate",
				String.valueOf(post.createdate), "viewcount", String.valueOf(post.viewcount), "commentcount",
				String.valueOf(commentcount), "likecount", String.valueOf(likes), "islike", mine.like, "dislike",
				mine.dislike, "iscollect", mine.collect, "img1", post.img1, "img1_x", post.img1x, "img1_y", post.img1y);
	}

	private Map<String, Object> comment(Comment c) {
		User u = users.get(c.userid);
		return map("commentid", String.valueOf(c.id), "weiboid", String.valueOf(c.weiboid), "userid",
				String.valueOf(c.userid), "nickname", u.nickname, "userlogo", u.logo, "comment", c.content, "createdate",
				String.valueOf(c.createdate));
	}

	private Map<String, Object> group(Group g, User me) {
		User admin = users.get(g.adminuserid);
		String ismember = me != null && g.members.contains(me.id) ? "1"
				: me != null && waiting(me.id, g.id) != null ? "3" : "0";
		return map("groupid", String.valueOf(g.id), "groupname", g.name, "groupno", groupno(g), "grouplogo", g.logo,
				"introduction", g.introduction, "entryterm", g.entryterm, "grouplevel", "1", "levelname", "普通群",
				"maxcount", "200", "membercount", String.valueOf(g.members.size()), "isvip", "0", "istuijian", "0",
				"adminuserid", String.valueOf(g.adminuserid), "nickname", admin.nickname, "userlogo", admin.logo,
				"createdate", String.valueOf(g.createdate), "ismember", ismember);
	}

	private static Map<String, Object> chatUser(String id, User u) {
		return map("userid", id, "nickname", u.nickname, "userlogo", u.logo, "phone", "", "isgroup", "0");
	}

	private static String groupno(Group g) {
		return String.valueOf(100000 + g.id);
	}

	private Apply waiting(int userid, int groupid) {
		for (Apply a : applies) {
			if (a.userid == userid && a.groupid == groupid && a.state == 0) {
				return a;
			}
		}
		return null;
	}

	private Action action(int userid, int weiboid) {
		String key = userid + ":" + weiboid;
		Action a = actions.get(key);
		if (a == null) {
			a = new Action();
			actions.put(key, a);
		}
		return a;
	}

	private User newUser() {
		User u = new User();
		u.id = nextId++;
		users.put(u.id, u);
		return u;
	}

	/** Width and height of a stored picture, scaled to at most 600 pixels wide. */
	private static int[] imageSize(byte[] img) {
		try {
			java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(img));
			if (image == null) {
				return new int[] { 0, 0 };
			}
			int w = image.getWidth(), h = image.getHeight();
			return w > 600 ? new int[] { 600, h * 600 / w } : new int[] { w, h };
		} catch (IOException e) {
			return new int[] { 0, 0 };
		}
	}

	private static List<Object> page(List<Object> all, Map<String, Object> p, int defaultSize) {
		int size = toInt(str(p, "pagesize"));
		size = size > 0 ? size : defaultSize;
		int from = Math.max(toInt(str(p, "pageno")), 0) * size;
		return from >= all.size() ? new ArrayList<Object>() : new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---------------------------------------------------------------- requests and JSON

	private static Map<String, Object> params(HttpExchange ex) throws IOException {
		Map<String, Object> p = new HashMap<String, Object>();
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, p);
		}
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
		} else {
			form(new String(body, "UTF-8"), p);
		}
		return p;
	}

	private static void form(String s, Map<String, Object> p) throws IOException {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, Object> p) throws IOException {
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String head = new String(body, start, headEnd - start, "UTF-8");
			int nameAt = head.indexOf("name=\"") + 6;
			String partName = head.substring(nameAt, head.indexOf('"', nameAt));
			byte[] value = new byte[next - 2 - (headEnd + 4)];
			System.arraycopy(body, headEnd + 4, value, 0, value.length);
			p.put(partName, head.contains("filename=") ? value : new String(value, "UTF-8"));
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static String str(Map<String, Object> p, String key) {
		Object v = p.get(key);
		return v instanceof String ? (String) v : "";
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	private static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		Collections.addAll(l, items);
		return l;
	}

	private static String ok(String detail, Object data) {
		return json(map("code", 1, "detail", detail, "data", data));
	}

	private static String fail(int code, String detail) {
		return json(map("code", code, "detail", detail, "data", list()));
	}

	@SuppressWarnings("unchecked")
	private static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		} else if (o instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object item : (List<Object>) o) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
			return sb.append(']').toString();
		} else if (o instanceof Number) {
			return o.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
