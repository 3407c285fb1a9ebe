/*
 * Immutable error body that pairs a message with its HTTP status; both are fixed in the
 * constructor and only read afterwards.
 */
package se.pelrabex.live.web.dto;

/**
 * JSON body of every error answer.
 */
public class ExceptionDto {

    private final String message;
    private final int status;

    public ExceptionDto(String message, int status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
