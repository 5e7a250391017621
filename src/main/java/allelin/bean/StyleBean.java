package allelin.bean;

import java.util.List;

/**
 * A goods style. The panel's "all" entry keeps the server's styles as its child list.
 */
public class StyleBean extends GoodsFieldBean {

    public StyleBean(String name, List<StyleBean> child) {
        super(name, child);
    }

    public void setData(List<StyleBean> data) {
        this.child = data;
    }
}
