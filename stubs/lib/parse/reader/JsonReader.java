package lib.parse.reader;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the outside parser library that the game was built with. Its callers use the
 * XmlPull API, so each call hands on to kxml2's parser.
 */
public class JsonReader {
    private final KXmlParser parser = new KXmlParser();

    public void setInput(Reader reader) throws XmlPullParserException {
        parser.setInput(reader);
    }

    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
        parser.require(type, namespace, name);
    }

    public String getName() {
        return parser.getName();
    }

    public String nextText() throws XmlPullParserException, IOException {
        return parser.nextText();
    }
}
