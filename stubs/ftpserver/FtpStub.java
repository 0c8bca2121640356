// Local FTP server (Apache FtpServer) standing in for the app's upload server PreConf.NEWE_SERVER:21 in runs and tests.
package stubs.ftp;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One FTP account with write permission whose home is a given folder (the HTTP stub backend serves
 * the same folder back, so a file stored as /figureDATA/x.jpg is the file figureDATA/x.jpg there).
 * Listens on 127.0.0.1 only; passive mode on 127.0.0.1, any free data port.
 *
 * <p>Account: system properties {@code ftp.user} / {@code ftp.password} (the same ones
 * {@code com.ftp.FTP} reads), else {@code PreConf.NEWE_UP_ACCOUNT} / {@code PreConf.NEWE_UP_PASS}
 * when the app classes are on the class path, else the same values written here.
 *
 * <p>In-process (tests): {@code int port = FtpStub.start(0, dir); ... FtpStub.stop();}
 * <br>Standalone: {@code java -cp <ftpserver-core jars>[:target/classes] stubs/ftpserver/FtpStub.java <port> <dir>}
 * (or the compiled class {@code stubs.ftp.FtpStub}); runs until killed.
 */
public final class FtpStub {

    private static FtpServer server;
    private static int boundPort = -1;

    private FtpStub() {
    }

    /**
     * Starts the server (stopping one this class started before) on 127.0.0.1:{@code port};
     * {@code port} 0 picks a free port. Creates {@code root} if needed. Returns the port in use.
     */
    public static synchronized int start(int port, File root) throws FtpException, IOException {
        stop();
        File home = root.getAbsoluteFile();
        if (!home.isDirectory() && !home.mkdirs()) {
            throw new IOException("cannot create FTP root " + home);
        }

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        data.setPassivePorts("0");
        data.setActiveEnabled(false);

        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        listenerFactory.setIdleTimeout(120);

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(setting("ftp.user", "NEWE_UP_ACCOUNT", "ftp_user"));
        user.setPassword(setting("ftp.password", "NEWE_UP_PASS", "YOUR_FTP_PASSWORD"));
        user.setHomeDirectory(home.getPath());
        user.setEnabled(true);
        user.setMaxIdleTime(0);
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        authorities.add(new ConcurrentLoginPermission(0, 0));
        user.setAuthorities(authorities);
        userManager.save(user);

        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(false);
        connections.setMaxLogins(100);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listenerFactory.createListener());
        factory.setUserManager(userManager);
        factory.setConnectionConfig(connections.createConnectionConfig());

        FtpServer started = factory.createServer();
        started.start();
        server = started;
        Listener listener = factory.getListener("default");
        boundPort = listener.getPort();
        return boundPort;
    }

    /** Stops the server if this class started one. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
            boundPort = -1;
        }
    }

    /** The port of the running server, or -1. */
    public static synchronized int port() {
        return boundPort;
    }

    /** {@code FtpStub <port> <root-dir>}: serves until the process is killed. */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: FtpStub <port> <root-dir>");
            System.exit(2);
        }
        int port = start(Integer.parseInt(args[0]), new File(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread(FtpStub::stop));
        System.out.println("FTP stub on 127.0.0.1:" + port + ", root " + new File(args[1]).getAbsolutePath());
        Thread.currentThread().join();
    }

    /** System property, else the PreConf constant (if the app classes are loadable), else {@code fallback}. */
    private static String setting(String property, String preConfField, String fallback) {
        String value = System.getProperty(property);
        if (value != null) {
            return value;
        }
        try {
            Object v = Class.forName("com.galvino.config.PreConf").getField(preConfField).get(null);
            if (v instanceof String) {
                return (String) v;
            }
        } catch (Throwable notOnClassPath) {
            // app classes not built or not on the class path: use the copy below
        }
        return fallback;
    }
}
