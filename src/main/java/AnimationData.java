/*
 * Loads binary keyframe animations and samples them at a given time. load caches each parsed
 * instance by path, so later loads of the same path return the same object. read checks a header,
 * reads a fixed-point scale, then reads two key blocks per track: 4-short keys and 5-short keys.
 * The keys are staged in a static pool shared by every instance and then copied into keyData, so
 * two reads must not run at once. sampleVec3 and sampleVec4 hold the end values outside the key
 * range and interpolate linearly between neighbouring keys.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class AnimationData {

	/**
	 * The first int of the stream must equal this value, or read returns false.
	 */
	static final int MAGIC = 0x414E0001;
	
		int index;
		static final int INITIAL_CAPACITY = 256;
		static final int GROW_STEP = 128;

		int maxTime;
		float scale;
		/**
		 * Four shorts per track slot: the start offset and key count of the 4-short block, then
		 * the start offset and key count of the 5-short block, all indexing keyData.
		 */
		short[] trackIndex;

		short[] keyData;
		/**
		 * Scratch buffer shared by all reads. It grows by GROW_STEP each time it is full and never
		 * shrinks.
		 */
		static short[] sharedPool;

		static {
			sharedPool = new short[INITIAL_CAPACITY];
		}

		static Hashtable cache;

		static {
			cache = new Hashtable();
		}

		AnimationData() {
			scale = 0.0f;
			maxTime = 0;
			keyData = null;
			trackIndex = null;
		}

		/**
		 * A failed read returns null and caches nothing, so a later call tries the path again.
		 */
		static AnimationData load(String path) {

			AnimationData cachedData = (AnimationData)cache.get(path);
			if (cachedData == null) {
				cachedData = new AnimationData();
				if (cachedData.read(path)) {
					cache.put(path, cachedData);
				} else {
					cachedData = null;
				}
			}
			return cachedData;
		}

		boolean read(String path) {
			int size = 0;

			InputStream input = SceneUtils.openResourceStream( path.toLowerCase() );
			if (input != null) {
				DataInputStream data = new DataInputStream(input);

				try {
					if (data.readInt() != MAGIC) {
						
						return false;
					}

					// This is 32-bit fixed point with 32 fraction bits: 0x40000000 gives 0.25.
					// readInt is signed, so a negative int gives a negative scale.
					scale = (float)data.readInt() / 4294967296.0f;

					short tracks = data.readShort();
					if (tracks > 0) {
						trackIndex = new short [tracks * 4];
						// Each record names its own slot, so tracks may arrive in any order. The
						// slot must be below the track count.
						for (short i = 0; i < tracks; ++i) {
							short track = data.readShort();
							if (track >= tracks) {
								
								return false;
							}
							int where = track * 4;
							short count;

							count = data.readShort();
							trackIndex[where] = (short)size;
							trackIndex[where + 1] = count;
							for (int j = count * 4; j > 0; --j) {
								if (size >= sharedPool.length) {
									short[] sufficient = new short [sharedPool.length + GROW_STEP];
									System.arraycopy(sharedPool, 0, sufficient, 0, sharedPool.length);
									sharedPool = sufficient;
								}

								sharedPool[size++] = data.readShort();
							}
							// This takes the time of the last key just stored, as keys are
							// expected in ascending time.
							if (size >= 4) {
								if (maxTime < sharedPool[size - 4]) {
									maxTime = sharedPool[size - 4];
								}
							}

							count = data.readShort();
							trackIndex[where + 2] = (short)size;
							trackIndex[where + 3] = count;
							for (int j = count * 5; j > 0; --j) {
								if (size >= sharedPool.length) {
									short[] sufficient = new short [sharedPool.length + GROW_STEP];
									System.arraycopy(sharedPool, 0, sufficient, 0, sharedPool.length);
									sharedPool = sufficient;
								}

								sharedPool[size++] = data.readShort();
							}
							if (size >= 5 && maxTime < sharedPool[size - 5]) {
								maxTime = sharedPool[size - 5];
							}
						}

						// Only the used prefix is copied, leaving the shared pool free for the
						// next read.
						keyData = new short [size];
						System.arraycopy(sharedPool, 0, keyData, 0, size);
					} else {
						return false;
					}
				} catch (IOException e) {
					return false;
				} finally {
					try {
						data.close();
					} catch (IOException ignored) {
					}
				}

				return true;
			}
			return false;
		}

		void setIndex(int index) {
			this.index = index;
		}

		int getIndex() {
			return index;
		}

		int getMaxTime() {
			return maxTime;
		}

		boolean sampleVec3(int track, int time, float quantity[]) {
			if (trackIndex != null) {
				if (track * 4 < trackIndex.length) {
					float ix, iy, iz;
					int where = track * 4;
					int index = trackIndex[where];
					int count = trackIndex[where + 1];
					if (count != 0) {
						// Before the first key the first key's values are held, and after the last
						// key the last key's values are held.
						if (time <= keyData[index]) {
							ix = keyData[index + 1];
							iy = keyData[index + 2];
							iz = keyData[index + 3];
						} else {
							int k2 = index + (count - 1) * 4;

							if (time >= keyData[k2]) {
								ix = keyData[k2 + 1];
								iy = keyData[k2 + 2];
								iz = keyData[k2 + 3];
							} else {
								int k1;
								// Walks back from the second-to-last key until one at or before
								// time, stopping at the first key.
								for (k1 = k2 - 4; k1 > index && keyData[k1] > time; k1 -= 4) {
								}

								int t1 = keyData[k1],
								    t2 = keyData[k1 + 4];

								if (time == t1) {
									ix = keyData[k1 + 1];
									iy = keyData[k1 + 2];
									iz = keyData[k1 + 3];
								} else {
									// Weight of the earlier key: t1=10, t2=20, time=15 gives 0.5,
									// and time=12 gives 0.8.
									float a2 = (float)(t2 - time) / (float)(t2 - t1);

									ix = lerp(keyData[k1 + 1], keyData[k1 + 5], a2);
									iy = lerp(keyData[k1 + 2], keyData[k1 + 6], a2);
									iz = lerp(keyData[k1 + 3], keyData[k1 + 7], a2);
								}
							}
						}

						quantity[0] = ix * scale;
						quantity[1] = iy * scale;
						quantity[2] = iz * scale;

						return true;
					}
				}
			}

			return false;
		}

		boolean sampleVec4(int track, int time, float quantity[]) {

			if (trackIndex != null) {
				if (track * 4 < trackIndex.length) {
					float ix, iy, iz, iw;
					int where = track * 4;
					int index = trackIndex[where + 2];
					int count = trackIndex[where + 3];
					if (count != 0) {
						if (time <= keyData[index]) {
							ix = keyData[index + 1];
							iy = keyData[index + 2];
							iz = keyData[index + 3];
							iw = keyData[index + 4];
						} else {
							int k2 = index + (count - 1) * 5;

							if (time >= keyData[k2]) {
								ix = keyData[k2 + 1];
								iy = keyData[k2 + 2];
								iz = keyData[k2 + 3];
								iw = keyData[k2 + 4];
							} else {
								int k1;
								for (k1 = k2 - 5; k1 > index && keyData[k1] > time; k1 -= 5) {
								}

								int t1 = keyData[k1],
								    t2 = keyData[k1 + 5];

								if (time == t1) {
									ix = keyData[k1 + 1];
									iy = keyData[k1 + 2];
									iz = keyData[k1 + 3];
									iw = keyData[k1 + 4];
								} else {
									float a2 = (float)(t2 - time) / (float)(t2 - t1);

									ix = lerp(keyData[k1 + 1], keyData[k1 + 6], a2);
									iy = lerp(keyData[k1 + 2], keyData[k1 + 7], a2);
									iz = lerp(keyData[k1 + 3], keyData[k1 + 8], a2);
									// The fourth component is read unsigned (0..65535), so large
									// values interpolate without wrapping negative.
									iw = lerp(keyData[k1 + 4] & 0xffff, keyData[k1 + 9] & 0xffff, a2);
								}
							}
						}

						// A raw value of 32767 maps to just under 1.0.
						quantity[0] = ix * (1.0f / 32768);
						quantity[1] = iy * (1.0f / 32768);
						quantity[2] = iz * (1.0f / 32768);
						quantity[3] = iw * 0.0069940975f;

						return true;
					}
				}
			}

			return false;
		}

		/**
		 * amt 1 returns a and amt 0 returns b.
		 */
		static final float lerp(float a, float b, float amt) {
			return b + (a - b) * amt;
		}
}
