/*
 * Type option of the filter panel, built from a name and children.
 */
package allelin.bean;

import java.util.List;

/**
 * A goods type.
 */
public class TypeBean extends GoodsFieldBean {

    public TypeBean(String name, List<TypeBean> child) {
        super(name, child);
    }
}
