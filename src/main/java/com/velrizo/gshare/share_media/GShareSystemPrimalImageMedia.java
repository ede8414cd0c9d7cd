package com.velrizo.gshare.share_media;

public class GShareSystemPrimalImageMedia extends GShareSystemPrimalMedia
{
	public GShareSystemPrimalImageMedia()
	{
		super("image/*");

		setMediaName("图片");
	}
}
