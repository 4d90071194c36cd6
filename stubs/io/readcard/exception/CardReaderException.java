/*
 * Stand-in for io.readcard.exception.CardReaderException of the io.readcard chip-reader library, which no
 * registry serves: the failure of a chip read (no chip, access refused, lost connection, unreadable file).
 */
package io.readcard.exception;

public class CardReaderException extends Exception {

    public CardReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
