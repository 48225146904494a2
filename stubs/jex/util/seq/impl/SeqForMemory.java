// Stand-in for the framework's SeqForMemory: a sequence kept in memory, from 1 to max and round again.
package jex.util.seq.impl;

public class SeqForMemory {

    private int _nMax = 0;
    private int _nSeq = 0;

    public SeqForMemory(String name, int max) {
        _nMax = max;
    }

    /**
     * The next number, zero-padded to the width of max.
     */
    public synchronized String getSeqFormat() {
        _nSeq = _nSeq >= _nMax ? 1 : _nSeq + 1;
        return String.format("%0" + String.valueOf(_nMax).length() + "d", _nSeq);
    }
}
