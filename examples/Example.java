/*
 * Registers a type with a string and a real field, fills a message with those plus a named int and
 * header values, turns it into bytes, and parses the bytes back to print it.
 */
import com.evtera.TipcMsgImpl;
import com.evtera.TipcMt;
import com.evtera.TipcSvc;

public class Example {
    public static void main(String[] args) throws Exception {
        TipcMt quote = TipcSvc.createMt("quote", 1001, "str real8");
        TipcMsgImpl msg = new TipcMsgImpl(quote);
        msg.appendStr("ACME");
        msg.appendReal8(12.5);
        msg.addNamedInt4("volume", 300);
        msg.setDest("/market/acme");
        msg.setSender("/feed");
        msg.setCorrelationId("order-17");

        byte[] bytes = msg.toByteArray();
        // Parses from offset 0 of the serialized bytes; named fields survive, so "volume" reads
        // back 300.
        TipcMsgImpl parsed = new TipcMsgImpl(bytes, 0);
        System.out.println("volume = " + parsed.getNamedInt4("volume"));
        parsed.print(System.out);
    }
}
