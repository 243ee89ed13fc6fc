package cn.selbelor.hongtaiyang.face.util;

public class ImageUtil {

    /**
     * [yyyyyyyy uu vv] => [yyyyyyyy uv] YUV422 translate to YUV420sp
     * @param yData Y array
     * @param uData U array
     * @param vData V array
     * @param nv    destination array
     * @param width data width
     * @param height data height
     */
    public static void yuv422ToYuv420sp(byte[] yData, byte[] uData, byte[] vData, byte[] nv, int width, int height) {
        System.arraycopy(yData, 0, nv, 0,yData.length);

        int i = 0;
        int j = 0;
        // Starts right after the Y plane, so yData must hold exactly width*height bytes. Each pass
        // writes one V,U pair.
        for (int k = width * height; k < (yData.length+uData.length/2+vData.length/2); k += 2) {
            nv[k] = vData[i];
            nv[k + 1] = uData[j];
            // Stepping by 2 keeps every other chroma sample, which halves 4:2:2 chroma to 4:2:0
            // size.
            i += 2;
            j += 2;
        }
    }

    /**
     * [yyyyyyyy u v] => [yyyyyyyy uv]
     * @param yData Y array
     * @param vData V array
     * @param uData U array
     * @param dstData destination array
     * @param width data width
     * @param height data height
     */
    public static void yuv420ToYuv420sp(byte[] yData, byte[] vData, byte[] uData, byte[] dstData, int width, int height) {
        System.arraycopy(yData, 0, dstData, 0,yData.length);

        int b = 0;
        int c = 0;
        // Writes U before V, the opposite of yuv422ToYuv420sp. The body advances a a second time.
        for (int a = width * height; a < (yData.length+uData.length+vData.length); a++) {
            dstData[a] = uData[b];
            a++;
            dstData[a] = vData[c];
            b++;
            c++;
        }
    }
}
