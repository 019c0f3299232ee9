/* Stand-in for an unidentified library's source (not served): seek(position) moves it to a position. */
package s.b;

public class Source {
    public int position;

    public void seek(int position) {
        this.position = position;
    }
}
