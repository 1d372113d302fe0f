/*
 * Serializable holder for one raw Map; Java serialization succeeds only if the map's contents are
 * serializable.
 */
package com.fentalor.stock.bean;

import java.io.Serializable;
import java.util.Map;

public class MapBean implements Serializable {
    private Map map;

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }
}
