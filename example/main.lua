-- Example game: requires each plugin and calls each of its Lua functions once, printing every event
-- and returned value. Calls that need an ad to be ready wait for it, or are made from the listeners.

-- Calls waiting for something: tried after every event, each made once its check holds.
local waiting = {}
local function when(check, call)
	waiting[#waiting + 1] = { check = check, call = call }
end

local function show(tag, event)
	local keys = {}
	for key in pairs(event) do
		keys[#keys + 1] = key
	end
	table.sort(keys)
	local fields = {}
	for _, key in ipairs(keys) do
		fields[#fields + 1] = key .. "=" .. tostring(event[key])
	end
	print(tag .. " event: " .. table.concat(fields, ", "))
	local i = 1
	while waiting[i] do
		local item = waiting[i]
		if item.check() then
			table.remove(waiting, i)
			item.call()
		else
			i = i + 1
		end
	end
end

Runtime:addEventListener("notification", function(event) show("notification", event) end)

local adfully = require "plugin.adfully"
local wasabi = require "plugin.admob.wasabi"
local inmobi = require "plugin.inmobi"
local tapdb = require "plugin.tapdb"
local yomob = require "plugin.yomob"
local pay = require "plugin.china_payment"

-- plugin.adfully: a native ad, shown once loaded and hidden after the rewarded video
local nativeShown, videoShown = false, false
local function adfullyListener(event)
	show("adfully", event)
	if event.phase == "native_ad_loaded" and not nativeShown then
		nativeShown = true
		print("adfully.isNativeAdLoaded", adfully.isNativeAdLoaded{ appId = "A1" })
		adfully.showNativeAd{ appId = "A1", centerX = 160, centerY = 240, width = 160, fadeTime = 300 }
	elseif event.phase == "rewarded_video_loaded" and not videoShown then
		videoShown = true
		print("adfully.isRewardedVideoLoaded", adfully.isRewardedVideoLoaded{ appId = "R1" })
		adfully.showRewardedVideo{ appId = "R1" }
	elseif event.phase == "rewarded_video_closed" then
		adfully.hideNativeAd{ appId = "A1", fadeTime = 300 }
	end
end
adfully.init{ contentWidth = 320, contentHeight = 480 }
adfully.initNativeAd(adfullyListener, { appId = "A1", autoReload = false })
adfully.initRewardedVideo(adfullyListener, { appId = "R1" })

-- plugin.admob.wasabi: a banner shown at the top and hidden again, and a rectangle
local bannerShown, rectangleShown = false, false
wasabi.init(function(event)
	show("wasabi", event)
	if event.phase == "init" then
		wasabi.loadBanner{ unitId = "B1", size = "banner" }
		wasabi.loadBanner{ unitId = "R1", size = "rectangle" }
	elseif event.phase == "onAdLoaded" and event.unitId == "B1" and not bannerShown then
		bannerShown = true
		print("wasabi.isBannerLoaded", wasabi.isBannerLoaded{ unitId = "B1" })
		wasabi.showBanner{ unitId = "B1", positionY = "top" }
	elseif event.phase == "onAdShown" and event.unitId == "B1" then
		wasabi.hideBanner{ unitId = "B1", fadeTime = 200 }
	elseif event.phase == "onAdLoaded" and event.unitId == "R1" and not rectangleShown then
		rectangleShown = true
		wasabi.showBanner{ unitId = "R1", positionY = 240, fadeTime = 200 }
	end
end, { appId = "app-1", contentWidth = 320, contentHeight = 480 })

-- plugin.inmobi: a banner, and a native ad that is clicked and hidden once shown. The plugin forgets
-- its native ads when the runtime starts, so they are asked for with the first event.
inmobi.init("ACCOUNT-1", 320, 480)
inmobi.initBanner(function(event) show("inmobi banner", event) end, { placementId = "1001", width = 320, height = 50 })
when(function() return true end, function()
	inmobi.initNativeAd(function(event)
		show("inmobi native", event)
		if event.phase == "native_ad_shown" then
			print("inmobi.isBannerLoaded", inmobi.isBannerLoaded())
			inmobi.showBanner()
			event.click()
			inmobi.hideNativeAd("2002")
		elseif event.phase == "native_ad_hidden" then
			inmobi.hideBanner()
		end
	end, { placementId = "2002" })
end)
when(function() return inmobi.isNativeAdLoaded("2002") end, function()
	print("inmobi.isNativeAdLoaded", true)
	inmobi.showNativeAd{ placementId = "2002", width = 160, top = 100, left = 80 }
end)

-- plugin.tapdb: a user and a charge
tapdb.init(function(event)
	show("tapdb", event)
	tapdb.setUser{ userId = "u-7" }
	tapdb.onChargeRequest{ orderId = "o1", product = "gems", amount = 600, currencyType = "CNY", virtualCurrencyAmount = 60, payment = "alipay" }
	tapdb.onChargeSuccess{ orderId = "o1" }
	tapdb.onChargeFail{ orderId = "o2", reason = "cancelled" }
	tapdb.onChargeOnlySuccess{ product = "gems", amount = 300, virtualCurrencyAmount = 30 }
end, { appId = "APP-1", channel = "store", gameVersion = "1.2", requestPermission = true })

-- plugin.yomob: a rewarded video once preloaded, then a banner shown and closed
yomob.init(function(event)
	show("yomob", event)
	if event.phase == "closed" then
		yomob.showBanner("banner-1", { y = 440, type = "banner" })
		yomob.hideBanner("banner-1")
	end
end, { appId = "Y-1", contentWidth = 320, contentHeight = 480 })
when(function() return yomob.isLoaded("scene-1") end, function()
	print("yomob.isLoaded", true)
	yomob.show("scene-1")
end)

-- plugin.china_payment: the store's calls, answered unpaid
pay.init(function(event) show("china_payment", event) end)
print("china_payment.isLoaded", pay.isLoaded())
pay.requestPrice()
pay.purchaseItem("gem100", "100 gems", "", false)
pay.restorePurchase()
pay.saveInventory()
print("china_payment.getFakeDeviceCRC", pay.getFakeDeviceCRC())
