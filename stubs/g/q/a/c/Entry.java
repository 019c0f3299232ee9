/* Stand-in for an unidentified library's entry (not served): a name and a number. */
package g.q.a.c;

public class Entry {
    public final String name;
    public final int value;

    public Entry(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
