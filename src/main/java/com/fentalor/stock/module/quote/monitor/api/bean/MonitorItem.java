package com.fentalor.stock.module.quote.monitor.api.bean;

import android.text.TextUtils;

import java.util.Objects;

/**
 * A group whose signals can be listed and pushed: its identifier (index or industry code, or a
 * market), the push type it belongs to, the number of stocks in it and, for industries, the
 * first letter of its pinyin name. Two items are equal when type and identifier match.
 */
public class MonitorItem extends MonitorItemBase {
    private final String identifier;
    private final int type;
    private int num;
    private String pinyinFirst;

    public MonitorItem(String name, String identifier, int type, int status) {
        this(name, identifier, type, status, 0, null);
    }

    public MonitorItem(String name, String identifier, int type, int status, int num) {
        this(name, identifier, type, status, num, null);
    }

    public MonitorItem(String name, String identifier, int type, int status, int num, String pinyinFirst) {
        setName(name);
        setStatus(status);
        this.identifier = identifier;
        this.type = type;
        this.num = num;
        this.pinyinFirst = pinyinFirst;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCode() {
        return identifier;
    }

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getCount() {
        return num;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    /** The section the item is listed under: its pinyin initial, "#" without one. */
    public String getSectionTitle() {
        return TextUtils.isEmpty(pinyinFirst) ? "#" : pinyinFirst;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MonitorItem)) {
            return false;
        }
        MonitorItem other = (MonitorItem) o;
        return type == other.type && TextUtils.equals(identifier, other.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, type);
    }
}
