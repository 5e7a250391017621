package allelin.bean;

import java.io.Serializable;

/**
 * One goods row of the label list: what the row shows and what its label prints (the QR content
 * and the code under it).
 */
public class SimpleGoodsBean implements Serializable {
    private long id;
    private String name;
    private String code;
    private String qCode;
    private String typeName;
    private String brandName;
    private String styleName;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getQCode() {
        return qCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getStyleName() {
        return styleName;
    }
}
