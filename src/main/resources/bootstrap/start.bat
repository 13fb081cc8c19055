@echo off
rem Starts the server from this folder.
java -Xms2G -Xmx4G -jar fabric-server-launch.jar nogui
pause
