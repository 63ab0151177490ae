/*
 * Root of a parsed bundle: it reads identity, version, start, language, minimum platform and color
 * from the bundle tag's attributes, and collects sections in document order as the parser adds
 * them. Its base path is derived once from the id while the attributes are read.
 */
package action;

import app.model2.Language;
import app.util.StringUtils;

public class Bundle2 extends Element {

    private String basePath;
    private StepList sections;
    private String uniqueId; 
    private Language platform;
    private Integer minPlatform;
    private String version;
    private String start;
    private Integer color;
    private byte[] data;

    @Override
    protected void readAttributes(ParamMap param) {
        super.readAttributes(param);

        uniqueId = getStringOr("unique", uniqueId);
        version = getStringOr("version", version);
        start = getStringOr("start", start);

        String str = getRawValue("language");
        if(StringUtils.isNotEmpty(str)) {setPlatform(str);}

        minPlatform = getIntegerOr("minimum_platform", minPlatform);
        // On the first read, missing, non-numeric, zero or negative values all end as 1; for
        // example "0" becomes 1 and "3" stays 3.
        if(minPlatform == null || minPlatform < 1) {minPlatform = 1;}

        color = getColorOr("color", color);
        // Needs super.readAttributes to have run first so getId() is set; with id "intro" this
        // yields BASE_DIR followed by "intro/".
        basePath = super.getBasePath() + getId() + "/";
    }

    public void addSection(Step section) {
        if (sections == null) {sections = new StepList();}
        sections.add(section);
    }

    /**
     * Takes an English language name; names that map to UNKNOWN leave platform null instead of
     * storing UNKNOWN.
     */
    public void setPlatform(String lang) {
        platform = Language.fromEnglishName(lang);
        if(platform == Language.UNKNOWN) {platform = null;}
    }

    public Bundle2(ParamMap param) { super(param);}

    public String getBasePath() {return basePath;}

    public Integer getColor() {return color;}

    public byte[] getData() {return data;}

    public Language getPlatform() {return platform;}

    public int getMinPlatform() {return minPlatform != null ? minPlatform : 1;}

    public StepList getSections() {return sections;}

    public String getStart() {return start;}

    public void setBasePath(String basePath) {this.basePath = basePath;}

    public void setData(byte[] data) {this.data = data;}
}
