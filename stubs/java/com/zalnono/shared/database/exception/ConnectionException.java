// Stand-in for the shared database library: a database or server refused or failed a request.
package com.zalnono.shared.database.exception;

public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }
}
