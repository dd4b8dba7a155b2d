/**
 * Holds a single mutable byte that callers read and replace through its accessors.
 */
public class ByteBox {
   private byte value; // Byte包装

   public ByteBox() {
   }

   public ByteBox(byte value) {
      this.value = value;
   }

   public void setValue(byte value) {
      this.value = value;
   }

   public byte getValue() {
      return value;
   }
}
