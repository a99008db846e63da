/*
 * 替身聊天服务器: stands in for the chat server. Apache Vysper on port 5222, domain chat.example,
 * with the deals server's users and passwords; a TLS keystore is made with keytool at start.
 */
package com.fenvafen.dealsub.server;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.OfflineStanzaReceiver;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ChatServer {

	static final String DOMAIN = "chat.example";
	static final int PORT = 5222;
	private static final String STORE_PASSWORD = "stubserver";

	private final MemoryStorageProviderRegistry mRegistry = new MemoryStorageProviderRegistry();
	private final AccountManagement mAccounts = (AccountManagement) mRegistry.retrieve(AccountManagement.class);
	private XMPPServer mServer;
	private File mDir;

	public void start() throws Exception {
		mDir = Files.createTempDirectory("stubserver").toFile();
		File store = new File(mDir, "chat.jks");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "chat", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "JKS", "-validity", "3650",
				"-dname", "CN=" + DOMAIN, "-keystore", store.getPath(),
				"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
				.redirectErrorStream(true).redirectOutput(new File(mDir, "keytool.log")).start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed, see " + mDir + "/keytool.log");
		}
		MemoryOfflineStorageProvider offline = new MemoryOfflineStorageProvider();
		mRegistry.add(offline);
		mServer = new XMPPServer(DOMAIN);
		mServer.setStorageProviderRegistry(mRegistry);
		mServer.setTLSCertificateInfo(store, STORE_PASSWORD);
		mServer.addEndpoint(new LocalEndpoint());
		mServer.start();
		// 收到的节也在 10 个线程的池里处理: 换成一个线程, 按收到的顺序交给 OrderedRelay
		ServerRuntimeContext context = mServer.getServerRuntimeContext();
		Field executor = QueuedStanzaProcessor.class.getDeclaredField("executor");
		executor.setAccessible(true);
		executor.set(context.getStanzaProcessor(), Executors.newSingleThreadExecutor());
		((StanzaRelayBroker) context.getStanzaRelay()).setInternalRelay(new OrderedRelay(context, mAccounts, offline));
	}

	// 新用户或改了密码的用户, 立即可以登录
	public void addUser(String name, String password) {
		try {
			Entity jid = EntityImpl.parse(name + "@" + DOMAIN);
			if (mAccounts.verifyAccountExists(jid)) {
				mAccounts.changePassword(jid, password);
			} else {
				mAccounts.addUser(jid, password);
			}
		} catch (Exception e) {
			System.err.println("chat account " + name + ": " + e);
		}
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop();
		}
		if (mDir != null) {
			for (File f : mDir.listFiles()) {
				f.delete();
			}
			mDir.delete();
		}
	}

	/**
	 * Vysper 的 TCPEndpoint 换成只听 127.0.0.1 的同样一条过滤链, 另加 PrologFilter:
	 * Vysper 0.7 记录 "流头已写" 的标志有线程竞争, 偶尔给普通节加上 <?xml ...?> 又不写结束标签,
	 * 这里按节本身决定: 只有流头 (stream:stream) 带 <?xml ...?> 且不闭合.
	 */
	static class LocalEndpoint implements Endpoint {
		private ServerRuntimeContext mContext;
		private NioSocketAcceptor mAcceptor;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			mContext = context;
		}

		public void start() throws IOException {
			mAcceptor = new NioSocketAcceptor();
			mAcceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			mAcceptor.getFilterChain().addLast("prolog", new PrologFilter());
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
			handler.setServerRuntimeContext(mContext);
			mAcceptor.setHandler(handler);
			mAcceptor.setReuseAddress(true);
			mAcceptor.bind(new InetSocketAddress("127.0.0.1", PORT));
		}

		public void stop() {
			mAcceptor.unbind();
			mAcceptor.dispose();
		}
	}

	/**
	 * Vysper 用 10 个线程投递, 同一发送者的消息会互相超过; 这里一个线程按收到的顺序投递
	 * (RFC 6120, 10.1), 在线的和离线存下的消息都走这里.
	 */
	static class OrderedRelay extends DeliveringInternalInboundStanzaRelay {
		OrderedRelay(ServerRuntimeContext context, AccountManagement accounts, OfflineStanzaReceiver offline) {
			super(context.getServerEnitity(), context.getResourceRegistry(), accounts, offline);
			executor = Executors.newSingleThreadExecutor();
			setServerRuntimeContext(context);
		}
	}

	static class PrologFilter extends IoFilterAdapter {
		@Override
		public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
			if (request.getMessage() instanceof StanzaWriteInfo) {
				Stanza stanza = ((StanzaWriteInfo) request.getMessage()).getStanza();
				request = new DefaultWriteRequest(new StanzaWriteInfo(stanza, "stream".equals(stanza.getName())),
						request.getFuture(), request.getDestination());
			}
			next.filterWrite(session, request);
		}
	}
}
