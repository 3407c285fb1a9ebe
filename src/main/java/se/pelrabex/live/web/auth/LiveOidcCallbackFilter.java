/*
 * Runs pac4j's callback handling outside the usual servlet filter lifecycle and adjusts the
 * redirect it produces. init hands the parent a FilterConfig whose methods all return null, so
 * LiveAuthMechanism can construct and call the filter directly. After the callback, an http
 * Location is switched to https and relative targets are moved under /live.
 */
package se.pelrabex.live.web.auth;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Enumeration;

import org.pac4j.core.config.Config;
import org.pac4j.jee.filter.CallbackFilter;

public class LiveOidcCallbackFilter extends CallbackFilter {

    public LiveOidcCallbackFilter(Config config, String defaultUrl) throws ServletException {
        super(config, defaultUrl);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // The given argument is ignored, which is why LiveAuthMechanism can pass null.
        super.init(new FilterConfig() {
                @Override
                public String getFilterName() {
                    return null;
                }

                @Override
                public ServletContext getServletContext() {
                    return null;
                }

                @Override
                public String getInitParameter(String name) {
                    return null;
                }

                @Override
                public Enumeration<String> getInitParameterNames() {
                    return null;
                }
            });
    }

    @Override
    protected void internalFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        super.internalFilter(request, response, chain);

        // Reads the redirect the parent just set; without one the response is left unchanged.
        String redirectTo = response.getHeader("Location");

        if (redirectTo != null) {
            // Turn the redirect to /live/* for mtc request on ingress
            if (redirectTo.startsWith("http://")) {
                redirectTo = redirectTo.replace("http://", "https://");
            }
            // /news becomes /live/news, while /live/news and absolute URLs stay unchanged.
            if (redirectTo.startsWith("/") && !redirectTo.startsWith("/live/")) {
                redirectTo = "/live" + redirectTo;
            }
            response.setHeader("Location", redirectTo);
        }
    }

}
