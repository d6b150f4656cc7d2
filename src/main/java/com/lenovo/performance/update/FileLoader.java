package com.lenovo.performance.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies bundled assets, raw resources and APK entries into a file on disk and returns its path.
 * All copying methods are synchronized static, so they share one class lock and two copies never
 * run at the same time.
 */
public final class FileLoader {

    private static final String CPU_TYPE_ARM = "arm";
    private static final String CPU_TYPE_X86 = "x86";

    /**
     * The result of delete() is ignored. Callers that pass overwrite still rewrite the file
     * through their own "|| overwrite" check.
     */
    public static void del(File fileName) {  
        if(fileName.exists()) {  
            fileName.delete();  
        }  
    }  
    
    /**
     * Returns "arm", "x86" or null. For example "armeabi-v7a" gives "arm" and "x86" gives "x86",
     * while "x86_64" and "mips" give null because only the suffix "x86" is matched.
     */
    public static String getCpuType() {
        String ret = null;
        String abi = null;
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // leaves abi null, and the method then returns null.
            Class<?> systemProperties = Class
                    .forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            abi = (String) get.invoke(systemProperties, "ro.product.cpu.abi");
        } catch (Exception e) {
        }

        if(abi != null) {
            if (abi.trim().toLowerCase(Locale.ENGLISH).startsWith("arm")) {
                ret = CPU_TYPE_ARM;
            } else if (abi.trim().toLowerCase(Locale.ENGLISH).endsWith("x86")) {
                ret = CPU_TYPE_X86;
            } else if (abi.trim().endsWith("mips")) {
                // mips has no CPU type of its own
            }
        }
        return ret;
    }
    
    /**
     * load assets file specified by file name
     * @param context Context
     * @param fileName  Name of file in assets path
     * @param destPath specified dest path
     * @return path of saved file
     */
    public synchronized static String getFilePath( Context context, final String fileName, final String destPath) {
    	// An existing file is kept as is.
    	return getFilePath(context, fileName, destPath, false);
    }

    /**
     * load assets file specified by file name
     *
     * @param context   Context
     * @param fileName  Name of file in assets path
     * @param destPath  specified dest path
     * @param overwrite whether to overwrite existing file
     * @return path of saved file
     */
    public synchronized static String getFilePath(final Context context, final String fileName, final String destPath,
                                                  final boolean overwrite) {

        String targetPath;

        // A null or empty destPath falls back to the app's private files directory.
        if (destPath == null || destPath.equals("")) {
            targetPath = context.getFilesDir().toString();
        } else {
            targetPath = destPath;
        }

        // fileName serves both as the asset name and as the file name under targetPath. A name
        // with subfolders needs those folders to exist, or opening the output throws and null is
        // returned.
        targetPath = targetPath + File.separator + fileName;

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {

            final File destFile = new File(targetPath);

            // Deleting first, together with the "|| overwrite" check below, means an overwrite
            // always copies afresh, even if delete fails.
            if (overwrite) {
                del(destFile);
            }

            // When the file exists and overwrite is false, nothing is read and the existing path
            // is returned.
            if (!destFile.exists() || overwrite) {

                inputStream = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
                outputStream = new FileOutputStream(destFile);

                int length = -1;
                final byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns no more bytes.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }

            return targetPath;

        } catch (IOException e) {
            // Any I/O failure returns null. The streams are still closed by the finally block, and
            // close errors are ignored.
            if (outputStream != null) {
                del(new File(targetPath));
            }
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }
    

	/**
	 * Extracts a file from the app's own APK into the files directory. There is no destPath
	 * parameter.
	 */
	public synchronized static String getLibFilePath(final Context context,
			final String fileName, final boolean overwrite) {

		String targetPath;

		targetPath = context.getFilesDir().toString();

		targetPath = targetPath + File.separator + fileName;

		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		ZipFile zipFile = null;

		try {

			final File destFile = new File(targetPath);

			if (overwrite) {
				del(destFile);
			}

			if (!destFile.exists() || overwrite) {

				String apkPath = context.getApplicationInfo().sourceDir;
				// Without an APK path there is nothing to open, so null is returned and no file is
				// written.
				if(TextUtils.isEmpty(apkPath)) {
					return null;
				}
				zipFile = new ZipFile(apkPath);
				Enumeration<?> enumeration = zipFile.entries();
				while (enumeration.hasMoreElements()) {
				    ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
				    if (!zipEntry.isDirectory()) {
				        // The first non-directory entry whose name ends with fileName wins, so
				        // "libfoo.so" matches "lib/armeabi/libfoo.so". The order of entries in the
				        // archive decides between several ABI folders.
				        if (zipEntry.getName().endsWith(fileName)) {
				            inputStream = zipFile.getInputStream(zipEntry);
				            break;
				        }
				    }
				}

				if (inputStream != null) {
					outputStream = new FileOutputStream(destFile);

					int length = -1;
					final byte[] buffer = new byte[8192];
					while ((length = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, length);
					}
				} else {
					// If no entry matches, the result is null and no file is created.
					return null;
				}
			}

			return targetPath;

		} catch (IOException e) {
			if (outputStream != null) {
				del(new File(targetPath));
			}
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}

			// The zip is closed last because the entry stream was read from it.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

    /**
     * load raw resource file specified by file name
     *
     * @param context  Context
     * @param fileName Name of the raw resource
     * @return path of saved file
     */
    public synchronized static String getRawFilePath( final Context context, final String fileName, final String fileExtension) {
        return getRawFilePath(context, fileName, fileExtension, false);
    }

    /**
     * load raw resource file specified by file name
     *
     * @param context     Context
     * @param fileName    Name of the raw resource
     * @param fileExtension Name of extension of file
     * @param overwrite   whether to overwrite existing file
     * @return path of saved file
     */
    public synchronized static String getRawFilePath( final Context context, final String fileName, final String fileExtension,
                                                  final boolean overwrite) {
        // The target is filesDir/fileName plus ".ext" when fileExtension is non-empty, so "model"
        // and "dat" give ".../model.dat". The resource itself is looked up by fileName alone.
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // Unlike the asset methods, a null context returns null here instead of throwing.
        if (context == null) {
            return null;
        }
        String targetPath = context.getFilesDir().toString() + File.separator + fileName;
        if (fileExtension != null && !fileExtension.isEmpty()) {
            targetPath += "." + fileExtension;
        }
        try {

            final File destFile = new File(targetPath);

            if (overwrite) {
                del(destFile);
            }

            if (!destFile.exists() || overwrite) {
                int resourceId = getRawResIDByName(context, fileName);
                // getIdentifier returns 0 when no raw resource has that name.
                if (resourceId==0){
                    return null;
                }
                inputStream = context.getResources().openRawResource(resourceId);
                outputStream = new FileOutputStream(destFile);

                int length = -1;
                final byte[] buffer = new byte[8192];
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }

            return targetPath;

        } catch (IOException e) {
            if (outputStream != null) {
                del(new File(targetPath));
            }
            return null;
        }catch (NullPointerException e){
            return null;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Get the input stream of resource file in res/raw
     *
     * @param fileName : the resource file name without extension
     * @return Input Stream if has resource , else null.
     */
    public static InputStream getRawResFileInputStream(Context context, String fileName) {
        // This method is not synchronized. The caller owns the returned stream and must close it.
        int resourceId = getRawResIDByName(context, fileName);
        if (resourceId <= 0) {
            return null;
        }
        return context.getResources().openRawResource(resourceId);
    }

    /**
     * get resource id by the name of file
     *
     * @param fileName : the resource file name without extension
     * @return id if has resource , else 0.
     */
    private static int getRawResIDByName(Context context, String fileName){
        // fileName must be the resource name without its extension.
        return context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
    }
}
