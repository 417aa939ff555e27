// Stand-in for the shared database library: no connector is installed for a database type.
package com.zalnono.shared.database.manager;

public class ExtensionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExtensionException(String message) {
        super(message);
    }
}
