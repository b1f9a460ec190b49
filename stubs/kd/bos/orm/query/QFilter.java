// Stand-in for the host platform's QFilter: the project only compares with "in" and a collection value,
// so the stand-in query applies "in" whatever cp says.
package kd.bos.orm.query;

public class QFilter {

    private final String property;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
