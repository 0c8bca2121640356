// Stand-in for the outside FTP helper library class com.ftp.FTP (not obtainable): only what the app calls, handing the work on to Apache commons-net's FTPClient.
package com.ftp;

import com.galvino.config.PreConf;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/**
 * Uploads a single file to the app's FTP server.
 *
 * <p>Server settings are Java system properties whose defaults are the values in {@link PreConf}:
 * {@code ftp.host} ({@code PreConf.NEWE_SERVER}), {@code ftp.port} ({@code PreConf.NEWE_UP_PORT}),
 * {@code ftp.user} ({@code PreConf.NEWE_UP_ACCOUNT}), {@code ftp.password} ({@code PreConf.NEWE_UP_PASS}).
 * Runs and tests set {@code ftp.host}/{@code ftp.port} to a local server.
 *
 * <p>The call blocks (network I/O), so callers run it on a worker thread; listener callbacks come
 * from that thread. Steps are reported with the {@code PreConf.FTP_*} texts, in this order:
 * {@code FTP_CONNECT_SUCCESSS}, {@code FTP_UPLOAD_LOADING} (repeated, with the bytes sent so far),
 * {@code FTP_UPLOAD_SUCCESS}, {@code FTP_DISCONNECT_SUCCESS}. On failure the step is
 * {@code FTP_CONNECT_FAIL} or {@code FTP_UPLOAD_FAIL} and an {@link IOException} is thrown after it.
 */
public class FTP {

    private static final int TIMEOUT_MS = 15000;

    /** Receives upload steps; {@code uploadSize} is the number of bytes sent so far. */
    public interface UploadProgressListener {
        void onUploadProgress(String currentStep, long uploadSize, File file);
    }

    public FTP() {
    }

    /**
     * Stores {@code singleFile} as {@code remoteName} in {@code remotePath} (for example
     * "/figureDATA/" or "/NeweFile/&lt;account&gt;/DocImage/"), creating missing folders.
     */
    public void uploadSingleFile(final File singleFile, String remotePath, String remoteName,
            final UploadProgressListener listener) throws IOException {
        if (singleFile == null || !singleFile.isFile()) {
            report(listener, PreConf.FTP_UPLOAD_FAIL, 0, singleFile);
            throw new FileNotFoundException("no file to upload: " + singleFile);
        }
        if (remoteName == null || remoteName.isEmpty()) {
            remoteName = singleFile.getName();
        }

        FTPClient client = new FTPClient();
        client.setControlEncoding("UTF-8");
        client.setConnectTimeout(TIMEOUT_MS);
        client.setDefaultTimeout(TIMEOUT_MS);
        client.setDataTimeout(Duration.ofMillis(TIMEOUT_MS));
        try {
            try {
                connect(client);
            } catch (IOException e) {
                report(listener, PreConf.FTP_CONNECT_FAIL, 0, singleFile);
                throw e;
            }
            report(listener, PreConf.FTP_CONNECT_SUCCESSS, 0, singleFile);

            try {
                upload(client, singleFile, remotePath, remoteName, listener);
            } catch (IOException e) {
                report(listener, PreConf.FTP_UPLOAD_FAIL, 0, singleFile);
                throw e;
            }
            report(listener, PreConf.FTP_UPLOAD_SUCCESS, singleFile.length(), singleFile);
        } finally {
            if (client.isConnected()) {
                try {
                    client.logout();
                } catch (IOException ignored) {
                    // closing anyway
                }
                try {
                    client.disconnect();
                } catch (IOException ignored) {
                    // closing anyway
                }
                report(listener, PreConf.FTP_DISCONNECT_SUCCESS, 0, singleFile);
            }
        }
    }

    private static void connect(FTPClient client) throws IOException {
        String host = System.getProperty("ftp.host", PreConf.NEWE_SERVER);
        int port = Integer.getInteger("ftp.port", PreConf.NEWE_UP_PORT);
        String user = System.getProperty("ftp.user", PreConf.NEWE_UP_ACCOUNT);
        String password = System.getProperty("ftp.password", PreConf.NEWE_UP_PASS);

        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            throw new IOException("FTP server " + host + ":" + port + " refused the connection: "
                    + client.getReplyString());
        }
        if (!client.login(user, password)) {
            throw new IOException("FTP login as " + user + " refused: " + client.getReplyString());
        }
        client.enterLocalPassiveMode();
        if (!client.setFileType(FTPClient.BINARY_FILE_TYPE)) {
            throw new IOException("FTP binary mode refused: " + client.getReplyString());
        }
    }

    private static void upload(FTPClient client, final File file, String remotePath, String remoteName,
            final UploadProgressListener listener) throws IOException {
        changeToDirectory(client, remotePath);
        client.setCopyStreamListener(new CopyStreamListener() {
            @Override
            public void bytesTransferred(CopyStreamEvent event) {
                bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(),
                        event.getStreamSize());
            }

            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                report(listener, PreConf.FTP_UPLOAD_LOADING, totalBytesTransferred, file);
            }
        });
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            if (!client.storeFile(remoteName, in)) {
                throw new IOException("FTP upload of " + remoteName + " refused: " + client.getReplyString());
            }
        } finally {
            in.close();
        }
    }

    /** Goes to {@code remotePath} from the root, making each missing folder on the way. */
    private static void changeToDirectory(FTPClient client, String remotePath) throws IOException {
        if (remotePath == null || remotePath.isEmpty()) {
            return;
        }
        if (remotePath.startsWith("/") && !client.changeWorkingDirectory("/")) {
            throw new IOException("FTP cannot open /: " + client.getReplyString());
        }
        for (String part : remotePath.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!client.changeWorkingDirectory(part)) {
                client.makeDirectory(part);
                if (!client.changeWorkingDirectory(part)) {
                    throw new IOException("FTP cannot create folder " + part + " of " + remotePath + ": "
                            + client.getReplyString());
                }
            }
        }
    }

    private static void report(UploadProgressListener listener, String step, long size, File file) {
        if (listener != null) {
            listener.onUploadProgress(step, size, file);
        }
    }
}
