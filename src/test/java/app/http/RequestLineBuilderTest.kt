/*
 * Checks the HTTP/1.1 request line: path and query only, except for plain http through an HTTP
 * proxy, which puts the full URL in the line; https through the same proxy still uses only the
 * path.
 */
package app.http

import java.net.Proxy
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test

class RequestLineBuilderTest {
  private fun line(url: String, proxy: Proxy.Type) =
    RequestLineBuilder.INSTANCE.buildRequestLine(Request.Builder().url(url).build(), proxy)

  @Test
  fun originFormExceptPlainHttpThroughAnHttpProxy() {
    assertEquals("GET /a/b?c=1 HTTP/1.1", line("http://example.test/a/b?c=1", Proxy.Type.DIRECT))
    assertEquals("GET http://example.test/a HTTP/1.1", line("http://example.test/a", Proxy.Type.HTTP))
    assertEquals("GET /a HTTP/1.1", line("https://example.test/a", Proxy.Type.HTTP))
  }
}
