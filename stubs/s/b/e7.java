/* Stand-in for an unidentified library's char buffer allocator (not served): c(n) gives n chars. */
package s.b;

public class e7 {
    public char[] c(int size) {
        return new char[size];
    }
}
