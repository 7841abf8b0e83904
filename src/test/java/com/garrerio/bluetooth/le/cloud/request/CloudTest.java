package com.garrerio.bluetooth.le.cloud.request;

import com.garrerio.bluetooth.le.cloud.net.ConnectionManager;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.util.Optional;

import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CloudTest
{

	String mEmail = "tester@mail.example";
	String mPassword = "PASSWORD_PLACEHOLDER";
	
	@Before
    public void setUp() throws Exception
    {
		
		Request r = RequestFactory.newCheckLoginRequest(mEmail, mPassword, new ServerResponseListener<Optional<Profile>>(){

			@Override
			public void onServerResponse(Optional<Profile> validResponse)
			{				
				if(validResponse.notEmpty())
					CloudTest.this.test(validResponse.get());
				else
					Assert.fail("Login failed !");					
			}

			@Override
			public void onServerError(Throwable error)
			{
				Assert.fail("Failed : "+error.getCause());
			}});
		ConnectionManager.Factory.getInstance().handleRequest(r);
    }
	
	@Test
	public void test(final Profile p)
	{	
		Request r = new ForgetPasswordRequest("tester@mail.example", new ServerResponseListener<Boolean>(){

			@Override
			public void onServerResponse(Boolean validResponse)
			{
				if(!validResponse)
					Assert.fail("Empty Trainings response");
				validResponse.toString();
			}

			@Override
			public void onServerError(Throwable error)
			{
				Assert.fail("Failed : "+error.getCause());
			}});
		ConnectionManager.Factory.getInstance().handleRequest(r);	
		
		r = RequestFactory.newGetTrainingIdsRequest(p, new ServerResponseListener<List<Integer>>(){

			@Override
			public void onServerResponse(List<Integer> validResponse)
			{
				if(validResponse.isEmpty())
					Assert.fail("Empty Trainings response");
				validResponse.toString();
			}

			@Override
			public void onServerError(Throwable error)
			{
				Assert.fail("Failed : "+error.getCause());
			}});
		ConnectionManager.Factory.getInstance().handleRequest(r);		
		
		p.setAge(p.getAge()+1);
		r = RequestFactory.newUpdateProfileRequest(p, new ServerResponseListener<Boolean>(){

			@Override
			public void onServerResponse(Boolean validResponse)
			{
				if(!validResponse)
					Assert.fail("Couldn't update");
			}

			@Override
			public void onServerError(Throwable error)
			{
				Assert.fail("Failed : "+error.getCause());
			}});
		ConnectionManager.Factory.getInstance().handleRequest(r);
	}

}
