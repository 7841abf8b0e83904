package com.garrerio.bluetooth.le.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.cloud.net.BackgroundServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.ConnectionManager;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.cloud.request.Request;
import com.garrerio.bluetooth.le.cloud.request.RequestFactory;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads non synchronised trainings and user info to the server. And downloads Trainings that were not uploaded before. Use launchSync().
 *
 */
public class SyncManager
{
	private static SyncManager sInstance = null;
	ConnectionManager mConnectionManager = ConnectionManager.Factory.getInstance();	
	
	/**
	 * @return the single instance of SyncManager.
	 */
	public static SyncManager getInstance()
	{
		if (sInstance == null)
			sInstance = new SyncManager();
		return sInstance;
	}
	
	private SyncManager()
	{
		super();
	}
	
	/**
	 * Launches a synchronisation in background.
	 * 
	 * @param ctx used to localize error messages.
	 */
	public void launchSync(final Context ctx)
	{
		if(IMEngine.getInstance().setting.isCloudService())
		{
			Profile p = IMEngine.getInstance().setting.getProfile();
			if (p != null)
			{
				Request uploadProfile = RequestFactory.newUpdateProfileRequest(p, new BackgroundServerResponseListener<Boolean>(){
					@Override
					public void onServerResponse(Boolean validResponse)
					{							
					}

					@Override
					public void onServerError(Throwable error)
					{
						toastError(error, ctx);
					}
				});
				mConnectionManager.handleRequest(uploadProfile);

				try
				{
					syncTrainings(p,ctx);
				} catch (SQLException e)
				{
					toastError(e, ctx);
				}
			}
		}
	}
	
	/**
	 * Uploads all unsynced Trainings, and downloads all trainings that are on the server but not in local Database.
	 *
	 * @param p Credentials.
	 * @param ctx Used to localize Error messages, and to access local Database.
	 * @throws SQLException If database couldn't be accessed.
	 */
	void syncTrainings(final Profile p, final Context ctx) throws SQLException
	{
		List<Training> toBeUploaded = Training.getTrainings(Arrays.asList(0), ctx); //get un-synced trainings

    	if(!toBeUploaded.isEmpty())
    	{
	    	Request uploadNewTrainings = RequestFactory.newCreateTrainingsRequest(p, toBeUploaded,
	    			new BackgroundServerResponseListener<List<Training>>(){
						@Override
						public void onServerResponse(List<Training> validResponse)
						{				
							for(Training t : validResponse)
							{
								try
								{
									DatabaseHelper.getInstance(ctx).getTrainingDao().createOrUpdate(t);
								} catch (SQLException e)
								{
									toastError(e, ctx);
								}
							}
						}

						@Override
						public void onServerError(Throwable error)
						{
							toastError(error, ctx);
						}
	    			}, ctx);
	    	
	    	mConnectionManager.handleRequest(uploadNewTrainings);
    	}    	

    	Request serverSideTrainings = RequestFactory.newGetTrainingIdsRequest(p, new BackgroundServerResponseListener<List<Integer>>()
    	{
			@Override
			public void onServerResponse(List<Integer> foundOnServer)
			{	
				List<Integer> notFoundLocally = new ArrayList<Integer>();
				for(Integer id : foundOnServer) //look up each server-side training ID in the local database
				{
					List<Training> foundLocally;
					try
					{
						foundLocally = Training.getTrainings(Arrays.asList(id), ctx);
						if(foundLocally.isEmpty())
							notFoundLocally.add(id);
					} catch (SQLException e)
					{
						toastError(e, ctx);
					}										
				}
				if(!notFoundLocally.isEmpty())
					downloadTrainings(notFoundLocally, p,ctx);
			}

			@Override
			public void onServerError(Throwable error)
			{
				toastError(error, ctx);
			}
    	});
    	mConnectionManager.handleRequest(serverSideTrainings);
	}
	
	/**
	 * Downloads all Trainings with their ID in toBeDownloaded.
	 *
	 * @param toBeDownloaded List of all Training IDs to download.
	 * @param p User credentials.
	 * @param ctx Used to localize Error messages, and to access local Database.
	 */
	void downloadTrainings(final List<Integer> toBeDownloaded, final Profile p, final Context ctx)
	{
		for(Integer id : toBeDownloaded)
		{				
			Request downloadTrainings = RequestFactory.newGetProfileHistoryRequest(p,Arrays.asList(id),
					new BackgroundServerResponseListener<List<Training>>()
					{
		
						@Override
						public void onServerResponse(List<Training> validResponse)
						{
							for(Training t : validResponse)
							{
								try
								{
									DatabaseHelper.getInstance(ctx).getTrainingDao().createOrUpdate(t);
								} catch (SQLException e)
								{
									toastError(e, ctx);
								}
							}
						}
		
						@Override
						public void onServerError(Throwable error)
						{
							toastError(error, ctx);
						}			
					},ctx);
			mConnectionManager.handleRequest(downloadTrainings);				
		}
	}
	
	/**
	 * Displays error message.
	 * @param error the error to display.
	 * @param ctx Context used to localize error messages.
	 */
	public void toastError(final Throwable error, final Context ctx)
	{		
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run()
			{
				if(error instanceof UserReadableServerException)
				{
					String message = ((UserReadableServerException)error).getLocalisedMessage(ctx);
					Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
				}
				else if(error instanceof InternalError)
					Toast.makeText(ctx, ctx.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				else if(error instanceof IOException)
					Toast.makeText(ctx, ctx.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(ctx, ctx.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
			}});
	}
}
