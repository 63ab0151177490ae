/*
 * Holds one parsed bundle together with its id, and offers static helpers that build local file
 * paths and the remote cover URL for a bundle id.
 */
package action;

import app.util.StringUtils;

import java.io.File;

import org.xmlpull.v1.XmlPullParserException;

public class BundlePaths {

    /**
     * SIZE_NAMES and SCALE_FACTORS are parallel, eight entries each: index i of one pairs with
     * index i of the other, so "M" at index 3 maps to 1.0.
     */
    public static final String[] SIZE_NAMES = {"xs", "s", "s+", "M", "M+", "L", "XL", "XXL"};

    public static final float[] SCALE_FACTORS = {
            0.7f,
            0.8f,
            0.9f,
            1.0f,
            1.1f,
            1.2f,
            1.4f,
            1.6f
    };

    public static final String BUNDLES_DIR = "bundles" + File.separator;

    private String bundleId;
    private Bundle2 bundle;

    /**
     * Null or empty xml, or xml the parser rejects, leaves bundle null, so hasBundle reports
     * false.
     */
    public BundlePaths(String xml, String bundleId, Bundle2 fallbackBundle) throws XmlPullParserException {
        bundle = null;
        this.bundleId = bundleId;
        if(StringUtils.isNotEmpty(xml)) {
            bundle = BundleParser.getInstance().parse(xml, fallbackBundle);
        }
    }

    public Bundle2 getBundle() {return bundle;}

    public Boolean hasBundle() {return bundle != null;}

    public static String getImagesDir(String bundleId) {
        // Builds the remote cover URL rather than a directory: for id "b1" it is the server base
        // URL followed by b1/images/cover.jpg.
        return app.network.ServerConfig.getBaseUrl() + bundleId + "/images/" + getCoverFileName();
    }

    public static String getFilePathWithDemo(String bundleId, String fileName, boolean isDemo) {
        // Demo content sits in a sibling folder with a .demo suffix; with / as separator, ("b1",
        // "a.png", true) gives bundles/b1.demo/a.png.
        return isDemo ? BUNDLES_DIR + bundleId + ".demo" + File.separator + fileName : BUNDLES_DIR + bundleId + File.separator + fileName;
    }

    public static String getCoverFileName() {
        return "cover.jpg";
    }
    public static String getCoverPath(String bundleId) { return BUNDLES_DIR + bundleId + File.separator + getCoverFileName(); }

    public static String getFilePath(String bundleId, String fileName) {return getFilePathWithDemo(bundleId, fileName, false);}
}
