/*
 * Holds a map from string keys to lists of strings under the relate_file name; the map stays null
 * until it is set.
 */
package com.selnono.yisheng.net.bean;

import java.util.List;
import java.util.Map;

public class RelateMapJson {

    private Map<String, List<String>> relate_file ;

    public Map<String, List<String>> getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(Map<String, List<String>> relate_file) {
        this.relate_file = relate_file;
    }
}
