/*
 * Fetches a chat image by id from a web service, sending the app password as the synnum field. It
 * decodes the Base64 reply and saves it as a JPEG under the photo folder. Each outcome reaches the
 * registered listener as a start notice, a failure text, or the chat with its content replaced by
 * the saved path.
 */
package com.Calvibex.parentApp.utils;

import android.util.Base64;

import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Chat;
import com.Calvibex.parentApp.myinterface.OnDownLoadFileListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DownLoadFileUtil
{
	private static final String GETSLMS = "http://app.example/Service.asmx/GetImageByID";
	private OnDownLoadFileListener downLoadFileListener;
	private YouAnTongApp app;

	private DownLoadFileUtil(YouAnTongApp app)
	{
		this.app = app;
	}

	private static DownLoadFileUtil downLoadFileUtil;

	public void setDownLoadFileListener(OnDownLoadFileListener downLoadFileListener)
	{
		this.downLoadFileListener = downLoadFileListener;
	}

	/**
	 * Set the listener before calling this, because every callback calls it without a null check.
	 * The chat content is sent as the image id, and it is overwritten with the file path only on
	 * success.
	 */
	public void downLoadFiles(final Chat chat)
	{
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", chat.getContent());
		params.addBodyParameter("synnum",app.getPassword());
		utils.send(HttpRequest.HttpMethod.POST, GETSLMS, params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{
						downLoadFileListener.onStartDownload("下载开始");
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						// 去掉外层XML标签，取出Base64图片数据
						String ava = responseInfo.result;
						// For a reply like <?xml ...?><string>DATA</string>, the first cut drops
						// the declaration and the second drops the opening tag. The cut at the
						// last '<' then removes the closing tag, leaving DATA.
						ava = ava.substring(ava.indexOf(">") + 1);
						ava = ava.substring(ava.indexOf(">") + 1);
						ava = ava.substring(0, ava.lastIndexOf("<")).trim();
						byte[] bt = Base64.decode(ava, Base64.DEFAULT);

						// 创建路径
						File file = new File(
								"mnt/sdcard/calvibex/img/photo");
						if (!file.exists())
						{
							file.mkdirs();
						}
						// A random UUID name keeps each download from replacing an earlier file.
						File pfile = new File("mnt/sdcard/calvibex/img/photo",
								UUID.randomUUID().toString() + ".jpg");
						// 写入文件
						String filename = pfile.getAbsolutePath();

						FileOutputStream fos = null;
						try
						{
							fos = new FileOutputStream(pfile);
							fos.write(bt);
							fos.flush();
							fos.close();
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
							downLoadFileListener.onDownloadFail("保存文件失败");
							return;
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// On a write error the stream is closed and the partial file removed
							// before the failure is reported.
							try
							{
								fos.close();
							}
							catch (IOException ignored)
							{
							}
							pfile.delete();
							downLoadFileListener.onDownloadFail("保存文件失败");
							return;
						}

						chat.setContent(filename);
						downLoadFileListener.onDownloadSuccess(chat);
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						downLoadFileListener.onDownloadFail("访问服务器失败");
					}
				});
	}

}
