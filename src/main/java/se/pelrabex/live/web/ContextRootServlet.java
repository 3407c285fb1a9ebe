package se.pelrabex.live.web;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.HttpConstraint;
import jakarta.servlet.annotation.ServletSecurity;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Leaves the context root itself (/live/) open to anyone: web.xml protects /* and cannot name the
 * context root (its pattern is the empty string). The request is handed on unchanged to the REST
 * application, which answers it with the invalid-URL page.
 */
@WebServlet(urlPatterns = "")
@ServletSecurity(@HttpConstraint)
public class ContextRootServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        getServletContext().getNamedDispatcher(LiveApplication.class.getName()).forward(request, response);
    }
}
