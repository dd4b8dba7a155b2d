// Fixed-size buffer of shorts with a current position
public class ShortBuffer
{
    short[] data;
    int position;
    int capacity;
    boolean closed;

    public ShortBuffer(int size)
    {
        this.capacity = size;
        this.data = new short[size];
        this.position = 0;
        this.closed = false;
    }
}
