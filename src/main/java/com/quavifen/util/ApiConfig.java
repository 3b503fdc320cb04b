package com.quavifen.util;

public class ApiConfig {
    public static final String BASE_URL = "https://api.videoapp.example/api";
}
