/*
 * Holds an int code and a name, both set only by the constructor and then read through getters.
 */
package app.ui.event;

public class CodeName {
    private int code;
    private String name;

    public CodeName(int code, String name) {
        this.code = code;
        this.name = name;
    }
    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
