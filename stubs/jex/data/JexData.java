// Stand-in for the framework's JexData: the data of an IDO, named by the IDO's id.
package jex.data;

public interface JexData {
    String _getId();

    String toJSONString();
}
