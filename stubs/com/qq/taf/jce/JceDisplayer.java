// Stand-in for the outside JCE wire library (com.qq.taf.jce): writes a struct's fields as readable
// "name: value" lines, indented by nesting level.
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

/**
 * Each display call appends one tab-indented line; a struct prints its fields inside braces one
 * level deeper, while arrays, collections and maps show their size first.
 */
public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(int value, String name) {
        return display((Object) value, name);
    }

    public JceDisplayer display(long value, String name) {
        return display((Object) value, name);
    }

    public JceDisplayer display(boolean value, String name) {
        return display((Object) value, name);
    }

    public JceDisplayer display(Object value, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
        if (value instanceof JceStruct) {
            sb.append("{\n");
            ((JceStruct) value).display(sb, level + 1);
            for (int i = 0; i < level; i++) {
                sb.append('\t');
            }
            sb.append('}');
        } else if (value instanceof byte[]) {
            sb.append(((byte[]) value).length).append(" bytes");
        } else if (value instanceof Collection) {
            sb.append(((Collection<?>) value).size()).append(" items ").append(value);
        } else if (value instanceof Map) {
            sb.append(((Map<?, ?>) value).size()).append(" entries ").append(value);
        } else {
            sb.append(value);
        }
        sb.append('\n');
        return this;
    }
}
