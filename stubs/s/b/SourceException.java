/* Stand-in for an unidentified library's exception (not served). */
package s.b;

public class SourceException extends Exception {
}
