/*
 * Fetches images off the UI thread and returns them as Drawables, backed by a static memory cache
 * of soft references and a disk cache on external storage. loadDrawable answers from memory when
 * it can; otherwise it queues a task on the static executor. The task waits while loading is
 * locked, then loadImageFromUrl reads the disk file, or downloads through loadBitmap and writes
 * the file with saveImageToFile. Results are stored in imageCache and handed back through a
 * Handler. lock(), unlock() and setLoadLimit let a scrolling list pause loading and restrict it to
 * a range of positions.
 */
package com.fenvafen.dealsub.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenvafen.dealsub.utils.BitmapUtil;
import com.fenvafen.dealsub.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ListViewAsyncImageLoader {
	// 图片缓存（工作线程写入，主线程读取和遍历）
	public static ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	/**
	 * Because this queue is unbounded, the executor never grows past its one core thread. Tasks
	 * therefore run one at a time in submission order, and a task waiting on the lock holds up
	 * every task queued behind it.
	 */
	private static BlockingQueue queue = new LinkedBlockingQueue();

	public static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 40,
			120, TimeUnit.SECONDS, queue);

	/**
	 * Monitor that worker tasks wait on while mAllowLoad is false; unlock() notifies on it after
	 * setting the flag back to true.
	 */
	private Object lock = new Object();

	private boolean mAllowLoad = true;
	
	/**
	 * 启动下载的position范围
	 * 
	 * 如：只需要下载当前可是范围的图，如果第一页可视的是0到4，那么mStartLoadLimit=0;mStopLoadLimit=4
	 */
	private int mStartLoadLimit = 0;

	/**
	 * Inclusive upper end of the range. With both limits at their default of 0, only position 0
	 * passes the range check.
	 */
	private int mStopLoadLimit = 0;

	/**
	 * Starts true and is cleared only by lock(); nothing sets it back. After the first lock(),
	 * every later task depends on the position range.
	 */
	private boolean firstLoad = true;

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * An inverted range is ignored and the old one kept. For example, setLoadLimit(0, 4) lets
	 * positions 0 through 4 load, while setLoadLimit(5, 2) changes nothing.
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	/**
	 * Tasks that start running after this call block inside run() until unlock() is called.
	 */
	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	/**
	 * Detaches each cached drawable's callback and clears its reference, then empties the map. An
	 * exception on one entry is printed and the loop goes on.
	 */
	public void recycleDrawable() {
		for (SoftReference<Drawable> softReference : imageCache.values()) {
			try {
				softReference.get().setCallback(null);
				softReference.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		imageCache.clear();
		System.gc();
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called on a thread that
	 * has one, and the callback runs there. On a cache hit, the drawable is returned immediately
	 * and the callback is posted as well. Otherwise the method returns null and queues a fetch.
	 */
	public Drawable loadDrawable(final String imageUrl, final int position,
			final ImageCallback imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		if (imageCache.containsKey(imageUrl)) {

			SoftReference<Drawable> softReference = imageCache.get(imageUrl);

			// The collector may have cleared the soft reference. In that case the request falls
			// through to a new fetch.
			final Drawable drawable = softReference.get();

			if (drawable != null) {
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);

				return drawable;
			}

		}

		executor.execute(new Runnable() {

			@Override
			public void run() {

				// Checked under the lock and again after each wake, so an unlock() cannot be missed.
				synchronized (lock) {
					while (mAllowLoad == false) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				/**
				 * 初次进到列表，只加载第一屏的图片
				 */
				if (mAllowLoad == true && firstLoad == true) {
					// Until the first lock(), every request is fetched regardless of its position.
					Drawable drawable = loadImageFromUrl(imageUrl, position);

					// A null result is cached too. A later lookup finds the key, but get() returns
					// null, so the image is fetched again.
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));

					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}

				// 加载滚动过程中需要加载的图
				if (mAllowLoad == true && position <= mStopLoadLimit
						&& position >= mStartLoadLimit) {

					// After the first lock(), only positions inside [mStartLoadLimit,
					// mStopLoadLimit] are fetched; other requests never receive a callback. While
					// firstLoad is still true and the position is in range, both blocks run.
					Drawable drawable = loadImageFromUrl(imageUrl, position);

					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));

					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}

			}
		});

		return null;
	}

	/**
	 * Returns null for an empty URL and for any exception.
	 */
	private static Drawable loadImageFromUrl(String url,int position) {
		try {
			if (TextUtils.isEmpty(url)) {

				return null;

			} else {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String FileUrl = Environment.getExternalStorageDirectory() + "/mmb/file/";
							File folder = new File(FileUrl);
							if (!folder.exists()) {
								folder.mkdirs();
							}
						File f = null;

						// The suffix comes from the last path segment. "icon.png" upper-cased
						// contains "PNG", giving ".pn"; "photo.jpg" gives ".jp". saveImageToFile
						// later chooses PNG or JPEG from this same suffix.
						if (!url.substring(url.lastIndexOf("/") + 1).toUpperCase().contains("PNG") ) {
							f = new File(FileUrl + Util.md5(url) + ".jp");
						} else {
							f = new File(FileUrl + Util.md5(url) + ".pn");
						}
						if (f.exists()) {
	
							FileInputStream fileInputStream = null;
	
							try {
								fileInputStream = new FileInputStream(f);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
	
							Drawable mDrawable = null;
	
							try {
	
								mDrawable = Drawable.createFromStream(fileInputStream,"src");
	
								if (mDrawable == null) {							
									return mDrawable;
								}
	
							} catch (java.lang.OutOfMemoryError e) {
								ULog.e("图片内存溢出；" + url + "文件名:"+ f.getPath() + "," + f.getName());
								// Deleting the file makes the next request for this URL download
								// the image again.
								f.delete();
								System.gc();
								mDrawable = null;
	
							} finally {
								if (mDrawable != null) {
									mDrawable.setCallback(null);
								}
								// 读完关闭文件
								try {
									if (fileInputStream != null) {
										fileInputStream.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							return mDrawable;
						} else {
							Bitmap bmp = null;
							bmp = loadBitmap(url, position);
							if (bmp != null) {
								// The downloaded image is written to the disk cache before it is
								// returned, so later requests read it from the file.
								saveImageToFile(bmp, f);
								Drawable mDrawable = new BitmapDrawable(bmp);
								return mDrawable;
							}
						}
				} else {
					// Without mounted storage, nothing is cached on disk and every miss downloads
					// again.
					Bitmap bmp = null;
					bmp = loadBitmap(url, position);
					if (bmp != null) {
						Drawable mDrawable = new BitmapDrawable(loadBitmap(url,position));
						return mDrawable;
					}
				}		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole response into memory and decodes it from the byte array. Returns null on a
	 * malformed URL, an I/O error or running out of memory, after printing the error.
	 */
	public static Bitmap loadBitmap(String url,int position){
		URL m;  
        InputStream i = null;  
        Bitmap bmp = null;
        byte[] buf = null;
        try {  
            m = new URL(url);  
            i = (InputStream) m.getContent(); 
            buf = readStream(i);
            BitmapFactory.Options opts = new BitmapFactory.Options();  
            // 这里设置inJustDecodeBounds为true代表不加载图片到内存而只返回图片的大小的属性  
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the image size and type are filled into opts; no
            // pixels are allocated.
            BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
            // 位置1且小于一定大小的图按原图显示，其余的进行缩放
            if(position!=1 || buf.length >= 200000){
	            // Only position 1 with fewer than 200000 bytes keeps full size. Everything else is
	            // sampled by BitmapUtil.computeSampleSize with 22500 and 135000, which are 150*150
	            // and 150*900. The positions 0 and -1 that ImageTools passes take this path.
	            opts.inSampleSize = BitmapUtil.computeSampleSize(opts, 150*150, 150*900);
            } else {
            	opts.inSampleSize = 1;
            }
            ULog.d("inSampleSize为：**"+ BitmapUtil.computeSampleSize(opts, 150*150, 150*900)+"|"+url);
            opts.inJustDecodeBounds = false;  
            // 根据available的空间动态的分配内存分给Options，有些图片decode的时候可能还是会出现OOM  
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // 如果不设置inPurgeable为true，具体看下BitmapFactory.Options里面的解释  
            opts.inPurgeable = true;
            // Newer Android releases ignore inPurgeable and inInputShareable.
            opts.inInputShareable = true;
            bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } catch (Exception e) {
        	e.printStackTrace();
        }  
        catch (OutOfMemoryError oom){
        	oom.printStackTrace();
        }
        finally {  
            try {
                if(i!=null) {  
                    i.close();  
                }
                System.gc();
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }
		return bmp;
	}
	 /**
	  * Copies the stream in 10 KB chunks until read returns -1, then closes both streams.
	  */
	 public static byte[] readStream(InputStream inStream) throws IOException, java.lang.OutOfMemoryError{
		 ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		 byte[] buffer = new byte[1024*10];
		 int len=-1;
		 while( (len=inStream.read(buffer)) != -1){
			 outStream.write(buffer, 0, len);
		 }
		 outStream.close();
		 inStream.close();
		 return outStream.toByteArray();
	 }
	 
	public static void saveImageToFile(final Bitmap bitmap,final File f){
		if(null==bitmap){
			return;
		}
		try {
			ByteArrayOutputStream steam = null;
			RandomAccessFile runFile = null;
			byte[] buffer = null;
			try {
				steam = new ByteArrayOutputStream();
				// The format follows the file name: a name containing "pn" is saved as PNG,
				// anything else as JPEG, both at quality 100.
				if(!f.getName().contains("pn")){
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, steam);
				}else{
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, steam);
				}
				buffer = steam.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				f.createNewFile();
				runFile = new RandomAccessFile(f, "rw");
				runFile.write(buffer);
			} catch (Exception e) {
				// 写入失败时删除不完整的文件，下次重新下载
				f.delete();
				return;
			} finally{
				// The streams are closed only when both were opened.
				if(null!=steam&&null!=runFile){
					try {
						steam.close();
						runFile.close();
					} catch (IOException e) {
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
			System.gc();
		}
	}
	
	/**
	 * 以JPEG格式保存图片到指定文件
	 * @param bitmap
	 * @param f
	 */
	public static void saveImageToFile2(final Bitmap bitmap,final File f) {
		// Works like saveImageToFile but always writes JPEG. A failed write returns without
		// deleting the file.
		if(null==bitmap){
			return;
		}
		try {
			ByteArrayOutputStream steam = null;
			RandomAccessFile runFile = null;
			byte[] buffer = null;
			try {
				steam = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, steam);
				buffer = steam.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				f.createNewFile();
				runFile = new RandomAccessFile(f, "rw");
				runFile.write(buffer);
			} catch (Exception e) {
				return;
			} finally{
				if(null!=steam&&null!=runFile){
					try {
						steam.close();
						runFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
	}
}
