package com.dorrerio.tsdb;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning starts from com.dorrerio.tsdb and covers its subpackages.
 */
@SpringBootApplication
public class TSDBStarter 
{
	public static void main(String[] args) 
	{
		SpringApplication.run(TSDBStarter.class, args);
	}
}
