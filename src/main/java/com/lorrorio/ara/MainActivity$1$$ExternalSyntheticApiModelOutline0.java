package com.lorrorio.ara;
