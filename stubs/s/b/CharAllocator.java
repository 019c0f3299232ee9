/* Stand-in for an unidentified library's char buffer allocator (not served): allocate(n) gives n chars. */
package s.b;

public class CharAllocator {
    public char[] allocate(int size) {
        return new char[size];
    }
}
