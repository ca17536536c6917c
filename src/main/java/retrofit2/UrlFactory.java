/*
 * Holds a fixed okhttp HttpUrl behind the baseUrl() accessor. The String factory rejects null,
 * empty and unparseable input up front, while the HttpUrl factory wraps its argument unchecked.
 */
package retrofit2;

import okhttp3.HttpUrl;

public abstract class UrlFactory {
  public static UrlFactory baseUrl(String baseUrl) {
    if (baseUrl == null || baseUrl.equals("")) {
      throw new IllegalArgumentException("must have an Base URL");
    }
    HttpUrl httpUrl = HttpUrl.parse(baseUrl);
    // HttpUrl.parse returns null rather than throwing for text it cannot parse, such as a string
    // without an http or https scheme.
    if (httpUrl == null) {
      throw new IllegalArgumentException("Illegal URL: " + baseUrl);
    }
    return new UrlFactory() {
      @Override
      public HttpUrl baseUrl() {
        return httpUrl;
      }
    };
  }

  public static UrlFactory baseUrl(HttpUrl httpUrl) {
    return new UrlFactory() {
      @Override
      public HttpUrl baseUrl() {
        return httpUrl;
      }
    };
  }
  /** Returns the base URL. */
  public abstract HttpUrl baseUrl();
}
