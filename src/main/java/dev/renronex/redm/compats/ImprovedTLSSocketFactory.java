/*
 * Wraps another SSL socket factory. Each createSocket overload asks the wrapped factory for a
 * socket, then limits an SSL result to TLSv1.2 and TLSv1.3 before returning it. Cipher suite
 * queries pass straight through unchanged. The static verifyTLS builds a TLS context on the
 * platform's default trust manager, then installs this wrapper, with that same manager, on an
 * OkHttp client builder.
 */
package dev.renronex.redm.compats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class ImprovedTLSSocketFactory extends SSLSocketFactory {

  public final SSLSocketFactory mSSLSocketFactory;

  public ImprovedTLSSocketFactory(SSLSocketFactory sslSocketFactory) {
    mSSLSocketFactory = sslSocketFactory;
  }

  /**
   * Sets up the client's TLS through this factory, with the platform's default trust manager.
   */
  public static void verifyTLS(OkHttpClient.Builder builder) {
    try {
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null key store makes the factory load the platform's default trusted certificates.
      trustManagerFactory.init((KeyStore) null);
      // Only the first trust manager is used, and the cast fails if it is not an X509 one; that
      // failure is caught below.
      X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, new X509TrustManager[] { trustManager }, null);
      builder.sslSocketFactory(new ImprovedTLSSocketFactory(sslContext.getSocketFactory()), trustManager);
    } catch (Exception e) {
      // Any checked or runtime failure above becomes an unchecked exception, so client setup
      // cannot go on half-configured.
      throw new IllegalStateException("TLS cannot be set up", e);
    }
  }

  public static void enableTLSOnSocket(Socket socket) {
    // Plain sockets pass through untouched. For SSL sockets the enabled list is replaced, not
    // extended, and setEnabledProtocols rejects any name the socket does not support with
    // IllegalArgumentException.
    if (socket instanceof SSLSocket) {
      ((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.2", "TLSv1.3" });
    }
  }

  @Override
  public final Socket createSocket() throws IOException {
    Socket socket = mSSLSocketFactory.createSocket();
    enableTLSOnSocket(socket);
    return socket;
  }

  @Override
  public final String[] getDefaultCipherSuites() {
    return mSSLSocketFactory.getDefaultCipherSuites();
  }

  @Override
  public final String[] getSupportedCipherSuites() {
    return mSSLSocketFactory.getSupportedCipherSuites();
  }

  @Override
  public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    // Layers TLS over the already connected socket s; with autoClose true, closing the result also
    // closes s.
    Socket socket = mSSLSocketFactory.createSocket(s, host, port, autoClose);
    enableTLSOnSocket(socket);
    return socket;
  }

  @Override
  public final Socket createSocket(String host, int port) throws IOException {
    Socket socket = mSSLSocketFactory.createSocket(host, port);
    enableTLSOnSocket(socket);
    return socket;
  }

  @Override
  public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    Socket socket = mSSLSocketFactory.createSocket(host, port, localHost, localPort);
    enableTLSOnSocket(socket);
    return socket;
  }

  @Override
  public final Socket createSocket(InetAddress host, int port) throws IOException {
    Socket socket = mSSLSocketFactory.createSocket(host, port);
    enableTLSOnSocket(socket);
    return socket;
  }

  @Override
  public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    Socket socket = mSSLSocketFactory.createSocket(address, port, localAddress, localPort);
    enableTLSOnSocket(socket);
    return socket;
  }

}
