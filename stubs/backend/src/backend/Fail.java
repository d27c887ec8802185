package backend;

/** Thrown by a handler: the reply is success:false with this message and error code. */
public class Fail extends RuntimeException {
    public final String errorcode;

    public Fail(String msg) { this(msg, ""); }

    public Fail(String msg, String errorcode) {
        super(msg);
        this.errorcode = errorcode;
    }
}
