/*
 * Fills the static templateMap from XML assets. loadTemplateInfo parses one collage type's list of
 * template elements into TemplateModels, loads each model's SVG layout through loadSvg, and files
 * the model under its type as a string key. The lookups read that map: getTemplatesForType returns
 * a group or an empty list, countOf gives its size, and getTemplatesForSize filters by slot count.
 * init empties the map; without it, loading the same collage type twice appends its templates
 * twice.
 */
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

import com.lib.collageview.helpers.svg.SVGItem;

import galrato.com.eraser.model.TemplateModel;

/**
 * The collage templates, read once at start-up from assets/template/&lt;collage type&gt;.xml and
 * grouped by template type ("4113", "4369", "4097", "8466").
 */
public class TemplateLoader {

    /**
     * Keyed by the template's type written as a decimal string, such as "4113". Each list keeps
     * file order.
     */
    public static final Map<String, List<TemplateModel>> templateMap = new HashMap<>();

    public static void init() {
        templateMap.clear();
    }

    /**
     * Reads every &lt;template&gt; element of the collage type's file into templateMap.
     */
    public static void loadTemplateInfo(Context context, int collageType)
            throws IOException, XmlPullParserException {
        // Example: collageType 3 opens template/3.xml. Try-with-resources closes the stream even
        // when parsing throws.
        try (InputStream in = context.getAssets().open("template/" + collageType + ".xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                // All other events and elements are skipped, so nesting and unrelated tags in the
                // file do not matter.
                if (event != XmlPullParser.START_TAG || !"template".equals(parser.getName())) {
                    continue;
                }
                // type, id and size must be integers. A missing or non-numeric value makes
                // parseInt throw NumberFormatException, which stops the load after whatever
                // templates were already added.
                TemplateModel model = new TemplateModel(
                        Integer.parseInt(parser.getAttributeValue(null, "type")),
                        Integer.parseInt(parser.getAttributeValue(null, "id")),
                        Integer.parseInt(parser.getAttributeValue(null, "size")),
                        parser.getAttributeValue(null, "name"),
                        parser.getAttributeValue(null, "path"),
                        parser.getAttributeValue(null, "fileName"),
                        parser.getAttributeValue(null, "pictureName"));
                // The SVG is parsed right away, one asset file per template, so every layout is
                // already in memory when loading ends.
                model.svgItem = loadSvg(context, model.getPath());
                String key = String.valueOf(model.getType());
                // Creates the group when its first template appears.
                if (!templateMap.containsKey(key)) {
                    templateMap.put(key, new ArrayList<>());
                }
                templateMap.get(key).add(model);
            }
        }
    }

    public static int countOf(int type) {
        return getTemplatesForType(type).size();
    }

    public static List<TemplateModel> getTemplatesForType(int type) {
        List<TemplateModel> list = templateMap.get(String.valueOf(type));
        // A missing group yields a new empty list that is not stored in the map, so adding to it
        // changes nothing.
        return list == null ? new ArrayList<TemplateModel>() : list;
    }

    /** The templates of the group with size photo slots, in file order. */
    public static List<TemplateModel> getTemplatesForSize(int type, int size) {
        // Example: size 3 returns only the three-slot templates of that type. A type with no group
        // returns an empty list.
        List<TemplateModel> result = new ArrayList<>();
        for (TemplateModel model : getTemplatesForType(type)) {
            if (model.getSize() == size) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * Parses template/&lt;path&gt;: the svg element's viewBox, then one slot per rect or polygon
     * element, in document order.
     */
    public static SVGItem loadSvg(Context context, String path)
            throws IOException, XmlPullParserException {
        try (InputStream in = context.getAssets().open("template/" + path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            SVGItem item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // The svg element must come before any rect or polygon, because shapes are added
                // to the item it creates.
                if ("svg".equals(parser.getName())) {
                    // viewBox holds "minX minY width height", separated by spaces or commas. Only
                    // indexes 2 and 3 are used, so "0 0 600 400" gives a 600 x 400 item.
                    String[] box = parser.getAttributeValue(null, "viewBox").trim().split("[\\s,]+");
                    item = new SVGItem(Float.parseFloat(box[2]), Float.parseFloat(box[3]));
                } else if ("rect".equals(parser.getName())) {
                    float x = attr(parser, "x"), y = attr(parser, "y");
                    // x and y default to 0 when absent, through attr. r and b are the right and
                    // bottom edges.
                    float r = x + attr(parser, "width"), b = y + attr(parser, "height");
                    // Turns the rect into four corners, clockwise from the top left, in the same
                    // flat x, y layout a polygon gives. For example, x=10 y=20 width=100 height=50
                    // gives 10,20 110,20 110,70 10,70.
                    item.shapes.add(new float[]{x, y, r, y, r, b, x, b});
                } else if ("polygon".equals(parser.getName())) {
                    // Splits on spaces and commas alike, so "0,0 50,0 50,50" and "0 0 50 0 50 50"
                    // give the same six floats.
                    String[] values = parser.getAttributeValue(null, "points").trim().split("[\\s,]+");
                    float[] points = new float[values.length];
                    for (int i = 0; i < values.length; i++) {
                        points[i] = Float.parseFloat(values[i]);
                    }
                    item.shapes.add(points);
                }
            }
            // Null when the file has no svg element.
            return item;
        }
    }

    private static float attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Float.parseFloat(value);
    }
}
