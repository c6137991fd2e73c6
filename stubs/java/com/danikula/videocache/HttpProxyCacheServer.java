/*
 * Stand-in for HttpProxyCacheServer of danikula's videocache (com.danikula:videocache, not
 * served): a small caching HTTP proxy on 127.0.0.1. getProxyUrl(url) names the url on the local
 * port (or gives the cached file's uri once the url is fully cached). A client that asks for it
 * gets the bytes as they arrive while one download per url, through OkHttp, fills
 * <cacheDirectory>/<md5 of url>.<ext>.download; a finished download is renamed to drop
 * ".download", and only the newest maxCacheFilesCount finished files are kept. A download that
 * is cut resumes with a Range request; it stops when no client reads it any more. Listeners get
 * the progress on the main thread at each new percent.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpProxyCacheServer {

    private static final String PROXY_HOST = "127.0.0.1";
    private static final String PARTIAL_SUFFIX = ".download";
    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");

    private final File cacheRoot;
    private final int maxCacheFilesCount;
    private final ServerSocket serverSocket;
    private final int port;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "video-cache-proxy");
        t.setDaemon(true);
        return t;
    });
    /** Guards the downloads, their fields and the listeners. */
    private final Object lock = new Object();
    private final Map<String, Download> downloads = new HashMap<>();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        maxCacheFilesCount = builder.maxCacheFilesCount;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the video cache proxy", e);
        }
        port = serverSocket.getLocalPort();
        pool.execute(this::acceptClients);
    }

    /**
     * For an uncached url this always answers with the proxy address, even after the server socket
     * has closed; the library instead returns the original url when its proxy fails a ping.
     */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://" + PROXY_HOST + ":" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Neither this nor unregisterCacheListener checks for null, while the library throws
     * NullPointerException for a null listener or url.
     */
    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (lock) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        synchronized (lock) {
            List<CacheListener> list = listeners.get(url);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    private void acceptClients() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(() -> serveClient(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveClient(Socket socket) {
        Download download = null;
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) {
                    offset = Long.parseLong(m.group(1));
                }
            }
            if (requestLine == null || !requestLine.contains(" /")) {
                return;
            }
            String path = requestLine.split(" ")[1].substring(1);
            String url = URLDecoder.decode(path, "UTF-8");
            download = startReading(url);
            download.sendTo(s.getOutputStream(), offset);
        } catch (IOException | InterruptedException e) {
            // the client went away or the source failed: this connection ends
        } finally {
            if (download != null) {
                synchronized (lock) {
                    download.readers--;
                    lock.notifyAll();
                }
            }
        }
    }

    /** The download of url that this client joins; starts one when none runs and the url is not cached. */
    private Download startReading(String url) {
        synchronized (lock) {
            Download download = downloads.get(url);
            if (download == null) {
                download = new Download(url);
                File cached = cacheFile(url);
                if (cached.exists()) {
                    download.finish(cached.length());
                } else {
                    downloads.put(url, download);
                    pool.execute(download);
                }
            }
            download.readers++;
            return download;
        }
    }

    private File cacheFile(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        return new File(cacheRoot, md5(url) + ext);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes the oldest finished cache files beyond maxCacheFilesCount. */
    private void trimCache() {
        File[] files = cacheRoot.listFiles(f -> f.isFile() && !f.getName().endsWith(PARTIAL_SUFFIX));
        if (files == null || files.length <= maxCacheFilesCount) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (int i = maxCacheFilesCount; i < files.length; i++) {
            files[i].delete();
        }
    }

    private void notifyListeners(final String url, final File file, final long cached, final long total,
                                 final boolean complete) {
        final int percents = total > 0 ? (int) (cached * 100 / total) : (complete ? 100 : 0);
        final List<CacheListener> targets;
        synchronized (lock) {
            List<CacheListener> list = listeners.get(url);
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (final CacheListener listener : targets) {
            mainHandler.post(() -> listener.onCacheAvailable(file, url, percents, cached, total, complete));
        }
    }

    /** One url's download into its cache file, and what the clients reading it need to know. */
    private class Download implements Runnable {
        final String url;
        final File complete;
        final File partial;
        String contentType;
        long available;
        long total = -1;
        boolean started;
        boolean finished;
        boolean ended;
        int readers;

        Download(String url) {
            this.url = url;
            this.complete = cacheFile(url);
            this.partial = new File(complete.getPath() + PARTIAL_SUFFIX);
        }

        /** Marks the whole url as cached in the complete file (called under lock). */
        void finish(long length) {
            available = length;
            total = length;
            started = true;
            finished = true;
            ended = true;
        }

        @Override
        public void run() {
            try {
                fill();
            } catch (IOException e) {
                // the partial file stays and the next client resumes it
            } finally {
                synchronized (lock) {
                    ended = true;
                    if (downloads.get(url) == this) {
                        downloads.remove(url);
                    }
                    lock.notifyAll();
                }
            }
        }

        private void fill() throws IOException {
            long offset = partial.length();
            Request.Builder request = new Request.Builder().url(url);
            if (offset > 0) {
                request.header("Range", "bytes=" + offset + "-");
            }
            try (Response response = client.newCall(request.build()).execute();
                 RandomAccessFile out = new RandomAccessFile(partial, "rw")) {
                if (!response.isSuccessful()) {
                    throw new IOException("source answered " + response.code() + " for " + url);
                }
                if (response.code() != 206) {
                    offset = 0;
                }
                long length = response.body().contentLength();
                out.setLength(offset);
                out.seek(offset);
                synchronized (lock) {
                    contentType = response.header("Content-Type");
                    available = offset;
                    total = length >= 0 ? offset + length : -1;
                    started = true;
                    lock.notifyAll();
                }
                int lastPercent = -1;
                byte[] buf = new byte[64 * 1024];
                InputStream in = response.body().byteStream();
                int n;
                while ((n = in.read(buf)) != -1) {
                    synchronized (lock) {
                        if (readers == 0) {
                            return;
                        }
                    }
                    out.write(buf, 0, n);
                    long cached;
                    synchronized (lock) {
                        available += n;
                        cached = available;
                        lock.notifyAll();
                    }
                    int percent = total > 0 ? (int) (cached * 100 / total) : 0;
                    if (percent != lastPercent && cached != total) {
                        lastPercent = percent;
                        notifyListeners(url, partial, cached, total, false);
                    }
                }
            }
            long cached;
            synchronized (lock) {
                if (total >= 0 && available != total) {
                    throw new IOException("source ended early: " + available + " of " + total);
                }
                if (!partial.renameTo(complete)) {
                    throw new IOException("cannot rename " + partial);
                }
                total = available;
                cached = available;
                finished = true;
            }
            trimCache();
            notifyListeners(url, complete, cached, cached, true);
        }

        /** Writes the response for a client asking from offset, as the bytes become available. */
        void sendTo(OutputStream out, long offset) throws IOException, InterruptedException {
            File file;
            long length;
            String type;
            synchronized (lock) {
                while (!started && !ended) {
                    lock.wait();
                }
                if (!started) {
                    throw new IOException("source not reachable: " + url);
                }
                file = finished ? complete : partial;
                length = total;
                type = contentType;
            }
            if (length < 0 || offset > length) {
                offset = 0;
            }
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(complete.getName());
            }
            StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
            if (length >= 0) {
                head.append("Content-Length: ").append(length - offset).append("\r\n");
            }
            if (offset > 0) {
                head.append("Content-Range: bytes ").append(offset).append('-').append(length - 1)
                        .append('/').append(length).append("\r\n");
            }
            head.append("Accept-Ranges: bytes\r\n");
            head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n");
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));

            byte[] buf = new byte[64 * 1024];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                long pos = offset;
                while (true) {
                    long cached;
                    boolean done;
                    synchronized (lock) {
                        while (available <= pos && !ended) {
                            lock.wait();
                        }
                        cached = available;
                        done = finished;
                    }
                    if (pos >= cached) {
                        if (!done) {
                            throw new IOException("download of " + url + " stopped");
                        }
                        break;
                    }
                    in.seek(pos);
                    int n = in.read(buf, 0, (int) Math.min(buf.length, cached - pos));
                    out.write(buf, 0, n);
                    pos += n;
                }
            }
            out.flush();
        }
    }

    public static final class Builder {
        private File cacheRoot;
        /**
         * Without maxCacheFilesCount nothing is ever trimmed in this stub; the library's default
         * limit is 512 MB of cached files.
         */
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
