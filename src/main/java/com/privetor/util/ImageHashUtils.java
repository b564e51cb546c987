package com.privetor.util;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于处理图片相关的工具类,如生成图片hash值,判断重复图片等
 *
 */
public class ImageHashUtils {

	/**
	 * @function 校验是否存在重复图片
	 * @param imagePaths
	 * @return true 存在
	 */
	public static boolean hasDuplicateImages(List<String> imagePaths) {
		// Paths starting with "http" are skipped, so only local files are hashed. Duplicates mean
		// exactly equal hashes; hammingDistance is not used here.
		List<String> hashStrings = new ArrayList<>();
		for (String path : imagePaths) {
			if(!path.startsWith("http")){
				hashStrings.add(computeImageHash(path));
			}
		}
		return hasDuplicates(hashStrings);
	}

	/**
	 * @function 判断是否存在重复的图片指纹
	 * @param hashStrings
	 * @return true 存在
	 */
	private static boolean hasDuplicates(List<String> hashStrings) {
		if (hashStrings == null) {
			return false;
		}
		Set<String> set = new HashSet<>(hashStrings);
		if (hashStrings.size() != set.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @function 根据一个汉明距离参数, 判断两个指纹组合判别图片是否是不同压缩比例、尺寸的同一张图。
	 * @param hashString1
	 * @param hashString2
	 * @return int
	 */
	public static int hammingDistance(String hashString1, String hashString2) {
		int distance = 0;
		// The loop runs over the first string's length, so the second string must be at least that
		// long.
		for (int i = 0; i < hashString1.length(); i++) {
			//两个等长字符串对应位置的不同字符的个数就是汉明距离
			if (hashString1.charAt(i) != hashString2.charAt(i)) {
				distance++;
			}
		}
		return distance;
	}
	/**
	 * @function 获取图片指纹String(hash值)
	 * @param pathName
	 * @return String 根据图片hash值 构建 String
	 */
	public static String computeImageHash(String pathName) {
		//1. 读取图片对象, 缩放图片  下面三步完成图片对象的建立与缩放
		Bitmap image =  ImageUtils.decodeFile(new File(pathName));
		//2. 缩放图像
		Bitmap resizedImage = Bitmap.createScaledBitmap(image, 8, 8, true);
		// The source bitmap is recycled here, so only resizedImage may be read from this point on.
		image.recycle();
		//3. 简化色彩
		int[] pixels = new int[8 * 8];
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				//4. 灰度处理
				pixels[i * 8 + j] = toGray(resizedImage.getPixel(i, j));
			}
		}
		// 释放
		resizedImage.recycle();
		//5. 计算平均值
		int average = average(pixels);

		// Each entry is 1 when that gray pixel is at or above the mean of all 64.
		int[] comps = new int[8 * 8];
		for (int i = 0; i < comps.length; i++) {
			//6. 进一步减小色彩位数
			if (pixels[i] >= average) {
				//根据像素值与平均值比较的结果 如果大于等于平均值则为 1,否则为0
				comps[i] = 1;
			} else {
				comps[i] = 0;
			}
		}
		//7. 构建hash值
		StringBuffer hashCode = new StringBuffer();
		// Each group of four comparisons yields one character, so the hash is 16 characters long.
		for (int i = 0; i < comps.length; i += 4) {
			int result = comps[i] * (int) Math.pow(2, 3) + comps[i + 1] * (int) Math.pow(2, 2) + comps[i + 2] * (int) Math.pow(2, 1) + comps[i + 3];
			hashCode.append(hexChar(result));
		}
		return hashCode.toString();
	}

	/**
	 * @function 对色彩位作进一步处理: 灰度处理方法
	 * @param rgb
	 * @return int
	 */
	public static int toGray(int rgb) {
		//取红色分量（16-23位）
		int r = (0xff & (rgb >> 16));
		//取绿色分量（8-15位）
		int g = (0xff & (rgb >> 8));
		//取蓝色分量（0-7位）
		int b = (0xff & rgb);
		// 采用的心理学算法,灰度值=(int)(0.3 * R + 0.59 * G + 0.11 * B)
		return (int) (r * 0.3 + g * 0.59 + b * 0.11);
	}

	/**
	 * @function 计算像素色彩平均值
	 * @param pixels
	 * @return int
	 */
	public static int average(int[] pixels) {
		float sum = 0.0f;
		for (int i = 0; i < pixels.length; i++) {
			sum += pixels[i];
		}
		// The float mean is truncated toward zero. Example: a sum of 8000 over 64 gives 125.
		return (int) (sum / pixels.length);
	}

	/**
	 * @function 转化为16进制
	 * @param value
	 * @return char
	 */
	private static char hexChar(int value) {
		// Values outside 0 to 15 return a space.
		char result = ' ';
		switch (value) {
			case 0:
				result = '0';
				break;
			case 1:
				result = '1';
				break;
			case 2:
				result = '2';
				break;
			case 3:
				result = '3';
				break;
			case 4:
				result = '4';
				break;
			case 5:
				result = '5';
				break;
			case 6:
				result = '6';
				break;
			case 7:
				result = '7';
				break;
			case 8:
				result = '8';
				break;
			case 9:
				result = '9';
				break;
			case 10:
				result = 'a';
				break;
			case 11:
				result = 'b';
				break;
			case 12:
				result = 'c';
				break;
			case 13:
				result = 'd';
				break;
			case 14:
				result = 'e';
				break;
			case 15:
				result = 'f';
				break;
			default:
				break;
		}
		return result;
	}
}
