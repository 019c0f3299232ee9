/* Stand-in for an unidentified library's source (not served): l0(position) moves it to a position. */
package s.b;

public class r4 {
    public int position;

    public void l0(int position) {
        this.position = position;
    }
}
