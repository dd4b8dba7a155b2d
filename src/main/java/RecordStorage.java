/*
 * Keeps one RMS record store open in static state and packs typed lists of arrays into a single
 * record, record ID 1. Callers open the store first. To write, they call
 * addIntArray/addStringArray and then save; to read, they call load and then
 * nextIntArray/nextStringArray in the order the arrays were added. close resets all buffers and
 * cursors. The record holds six sections in the fixed order byte, short, int, long, String,
 * boolean. Each section is an int array count, then for each array an int length followed by its
 * elements. Null and empty arrays are both stored as length 0 and come back as null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 用于存储一些游戏存档信息的类。存档以byte、short、int、long、String、boolean二维数组的形式写入RMS。
 */
public class RecordStorage {
	/**
	 * Non-null while open; open uses this to refuse a second open.
	 */
	private static RecordStore store = null;

	private static byte[][] byteArrays;

	private static short[][] shortArrays;

	private static int[][] intArrays;

	private static long[][] longArrays;

	private static String[][] stringArrays;

	private static boolean[][] boolArrays;

	private static int recordCount;

	/**
	 * Read cursors for the next* methods; close sets them back to 0.
	 */
	private static int shortReadIndex, intReadIndex, longReadIndex,
			stringReadIndex, boolReadIndex;

	/**
	 * RMS打开操作
	 * 
	 * @param storeName
	 *            rms名称
	 * @return 已有存档数据时为true；已打开、无数据或发生异常时为false
	 */
	public static boolean open(String storeName) {

		// A second open call returns false and leaves the current store as it is.
		if (store != null) {
			System.out.println("rms already open");
			return false;
		}

		try {
			// The true flag creates the store when it does not exist yet.
			store = RecordStore.openRecordStore(storeName, true);
			// true means a record exists and load can read it; a newly created store reports
			// false.
			if (store.getNumRecords() == 0) {
				return false;
			} else {
				return true;
			}
		} catch (RecordStoreFullException e) {
			logError(e);
		} catch (RecordStoreNotFoundException e) {
			logError(e);
		} catch (RecordStoreException e) {
			logError(e);
		}

		return false;
	}

	/**
	 * 表示rms有异常情况发生
	 * 
	 * @param ex
	 */
	public static final void logError(Exception ex) {

		System.out.println("===>" + ex.toString());
	}

	/**
	 * 添加一组整形数组数据，供save()写入
	 * 
	 * @param array
	 */
	public static void addIntArray(int[] array) {
		// Appends by copying into an array one slot longer. The caller's array reference itself is
		// kept, so changes made to it before save are what get written.
		if (intArrays == null) {
			intArrays = new int[1][];
			intArrays[0] = array;
		} else {
			int[][] newIntArrays = new int[intArrays.length + 1][];
			for (int i = 0; i < intArrays.length; i++) {
				newIntArrays[i] = intArrays[i];
			}
			newIntArrays[intArrays.length] = array;
			intArrays = newIntArrays;
		}
	}

	/**
	 * 添加一组字符串数组数据，供save()写入
	 * 
	 * @param array
	 */
	public static void addStringArray(String[] array) {
		// Same append scheme as addIntArray, for String arrays.
		if (stringArrays == null) {
			stringArrays = new String[1][];
			stringArrays[0] = array;
		} else {
			String[][] newStringArrays = new String[stringArrays.length + 1][];
			for (int i = 0; i < stringArrays.length; i++) {
				newStringArrays[i] = stringArrays[i];
			}
			newStringArrays[stringArrays.length] = array;
			stringArrays = newStringArrays;
		}
	}

	/**
	 * 存储当前的数据到RMS，存储前须先调用addIntArray/addStringArray加入各类型数据
	 */
	public static void save() {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {

			// An absent list still writes a count of 0, so every section keeps its place for load.
			if (byteArrays == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(byteArrays.length);
				for (int i = 0; i < byteArrays.length; i++) {
					// Example int section for {null, {1, 2}}: 2, 0, 2, 1, 2.
					if (byteArrays[i] == null) {
						dos.writeInt(0);
					} else {
						dos.writeInt(byteArrays[i].length);
						for (int j = 0; j < byteArrays[i].length; j++) {
							dos.writeByte(byteArrays[i][j]);
						}
					}
				}
			}

			if (shortArrays == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(shortArrays.length);
				for (int i = 0; i < shortArrays.length; i++) {
					if (shortArrays[i] == null) {
						dos.writeInt(0);
					} else {
						dos.writeInt(shortArrays[i].length);
						for (int j = 0; j < shortArrays[i].length; j++) {
							dos.writeShort(shortArrays[i][j]);
						}
					}
				}
			}

			if (intArrays == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(intArrays.length);
				for (int i = 0; i < intArrays.length; i++) {
					if (intArrays[i] == null) {
						dos.writeInt(0);
					} else {
						dos.writeInt(intArrays[i].length);
						for (int j = 0; j < intArrays[i].length; j++) {
							dos.writeInt(intArrays[i][j]);
						}
					}
				}
			}

			if (longArrays == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(longArrays.length);
				for (int i = 0; i < longArrays.length; i++) {
					if (longArrays[i] == null) {
						dos.writeInt(0);
					} else {
						dos.writeInt(longArrays[i].length);
						for (int j = 0; j < longArrays[i].length; j++) {
							dos.writeLong(longArrays[i][j]);
						}
					}
				}
			}

			if (stringArrays == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(stringArrays.length);
				for (int i = 0; i < stringArrays.length; i++) {
					if (stringArrays[i] == null) {
						dos.writeInt(0);
					} else {
						dos.writeInt(stringArrays[i].length);
						for (int j = 0; j < stringArrays[i].length; j++) {
							if (stringArrays[i][j] == null) {
								// Null elements are written as the marker "utf null"; load turns
								// any element equal to the marker, including a real one, back into
								// null.
								dos.writeUTF("utf null");
							} else {
								dos.writeUTF(stringArrays[i][j]);
							}
						}
					}
				}
			}

			if (boolArrays == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(boolArrays.length);
				for (int i = 0; i < boolArrays.length; i++) {
					if (boolArrays[i] == null) {
						dos.writeInt(0);
					} else {
						dos.writeInt(boolArrays[i].length);
						for (int j = 0; j < boolArrays[i].length; j++) {
							dos.writeBoolean(boolArrays[i][j]);
						}
					}
				}
			}

			byte[] writeBytes = baos.toByteArray();

			// The first save adds the record. Later saves overwrite record ID 1, which load reads.
			if (store.getNumRecords() == 0) {
				store.addRecord(writeBytes, 0, writeBytes.length);
			} else {
				store.setRecord(1, writeBytes, 0, writeBytes.length);
			}
		} catch (Exception e) {
			// Any failure, including save before open, is only logged; nothing is thrown to the
			// caller.
			logError(e);
		}

		try {
			baos.close();
			dos.close();
			baos = null;
			dos = null;
		} catch (IOException e) {
			logError(e);
		}

	}

	/**
	 * 加载RMS的数据，之后可用nextIntArray/nextStringArray依次读取。
	 */
	public static void load() {
		byte recordData[] = null;
		try {
			// On failure recordData stays null and the error is logged.
			recordData = store.getRecord(1);
		} catch (RecordStoreNotOpenException e) {
			logError(e);
		} catch (InvalidRecordIDException e) {
			logError(e);
		} catch (RecordStoreException e) {
			logError(e);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
		DataInputStream dis = new DataInputStream(bais);
		try {

			// Sections must be read in the same order save writes them. k is reused, first as the
			// array count and then as each array's length.
			int k = dis.readInt();
			// A count of 0 leaves that field as it was, which is null after close.
			if (k > 0) {
				byteArrays = new byte[k][];
				for (int i = 0; i < byteArrays.length; i++) {
					k = dis.readInt();
					// A length of 0 leaves the entry null, whether it was saved as null or as
					// empty.
					if (k > 0) {
						byteArrays[i] = new byte[k];
						for (int j = 0; j < byteArrays[i].length; j++) {
							byteArrays[i][j] = dis.readByte();
						}
					}
				}
			}
			k = dis.readInt();
			if (k > 0) {
				shortArrays = new short[k][];
				for (int i = 0; i < shortArrays.length; i++) {
					k = dis.readInt();
					if (k > 0) {
						shortArrays[i] = new short[k];
						for (int j = 0; j < shortArrays[i].length; j++) {
							shortArrays[i][j] = dis.readShort();
						}
					}
				}
			}
			k = dis.readInt();
			if (k > 0) {
				intArrays = new int[k][];
				for (int i = 0; i < intArrays.length; i++) {
					k = dis.readInt();
					if (k > 0) {
						intArrays[i] = new int[k];
						for (int j = 0; j < intArrays[i].length; j++) {
							intArrays[i][j] = dis.readInt();
						}
					}
				}
			}
			k = dis.readInt();
			if (k > 0) {
				longArrays = new long[k][];
				for (int i = 0; i < longArrays.length; i++) {
					k = dis.readInt();
					if (k > 0) {
						longArrays[i] = new long[k];
						for (int j = 0; j < longArrays[i].length; j++) {
							longArrays[i][j] = dis.readLong();
						}
					}
				}
			}
			k = dis.readInt();
			if (k > 0) {
				stringArrays = new String[k][];
				for (int i = 0; i < stringArrays.length; i++) {
					k = dis.readInt();
					if (k > 0) {
						stringArrays[i] = new String[k];
						for (int j = 0; j < stringArrays[i].length; j++) {
							stringArrays[i][j] = dis.readUTF();
							// Restores nulls from the marker written by save.
							if (stringArrays[i][j].equals("utf null")) {
								stringArrays[i][j] = null;
							}
						}
					}
				}
			}
			k = dis.readInt();
			if (k > 0) {
				boolArrays = new boolean[k][];
				for (int i = 0; i < boolArrays.length; i++) {
					k = dis.readInt();
					if (k > 0) {
						boolArrays[i] = new boolean[k];
						for (int j = 0; j < boolArrays[i].length; j++) {
							boolArrays[i][j] = dis.readBoolean();
						}
					}
				}
			}

		} catch (IOException e) {
			logError(e);
		}

		try {
			bais.close();
			dis.close();
			bais = null;
			dis = null;
		} catch (IOException e) {
			logError(e);
		}

	}

	public static int[] nextIntArray() {
	
		// Each call returns the next array in add order. Calling more times than arrays were
		// loaded throws ArrayIndexOutOfBoundsException.
		return intArrays[intReadIndex++];
	}

	public static String[] nextStringArray() {
		return stringArrays[stringReadIndex++];
	}

	/**
	 * RMS关闭操作
	 */
	public static void close() {
		try {
			// store becomes null only after closing succeeds; if closing throws, store stays set
			// and open keeps returning false.
			store.closeRecordStore();
			store = null;
		} catch (RecordStoreNotOpenException e) {
			logError(e);
		} catch (RecordStoreException e) {
			logError(e);
		}
		// Clearing buffers and cursors keeps arrays added or loaded in one session out of the next
		// save or load.
		recordCount = 0;
		shortReadIndex = 0;
		intReadIndex = 0;
		longReadIndex = 0;
		stringReadIndex = 0;
		boolReadIndex = 0;
		byteArrays = null;
		shortArrays = null;
		intArrays = null;
		longArrays = null;
		stringArrays = null;
		boolArrays = null;
	}
}
