package galrato.com.eraser.effects;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galrato.com.eraser.model.TemplateModel;

/**
 * The collage templates, read once at start-up from assets/template/&lt;collage type&gt;.xml and
 * grouped by template type ("4113", "4369", "4097", "8466").
 */
public class TemplateLoader {

    public static final Map<String, List<TemplateModel>> templateMap = new HashMap<>();

    public static void init() {
        templateMap.clear();
    }

    /**
     * Reads every &lt;template&gt; element of the collage type's file into templateMap.
     */
    public static void loadTemplateInfo(Context context, int collageType)
            throws IOException, XmlPullParserException {
        try (InputStream in = context.getAssets().open("template/" + collageType + ".xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"template".equals(parser.getName())) {
                    continue;
                }
                TemplateModel model = new TemplateModel(
                        Integer.parseInt(parser.getAttributeValue(null, "type")),
                        Integer.parseInt(parser.getAttributeValue(null, "id")),
                        Integer.parseInt(parser.getAttributeValue(null, "size")),
                        parser.getAttributeValue(null, "name"),
                        parser.getAttributeValue(null, "path"),
                        parser.getAttributeValue(null, "fileName"),
                        parser.getAttributeValue(null, "pictureName"));
                String key = String.valueOf(model.getType());
                if (!templateMap.containsKey(key)) {
                    templateMap.put(key, new ArrayList<>());
                }
                templateMap.get(key).add(model);
            }
        }
    }
}
