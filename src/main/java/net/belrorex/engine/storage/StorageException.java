package net.belrorex.engine.storage;

/** Unchecked failure of the storage layer (migrations, repositories, the connection pool). */
public class StorageException extends RuntimeException {
    public StorageException(String message)                  { super(message); }
    public StorageException(String message, Throwable cause) { super(message, cause); }
}
